/*
 * Fetches the launch-screen configuration from the server and caches it, together with its image,
 * in device storage. getLaunchConfig posts an AES-encrypted JSON body carrying the tenant id, with
 * the access token as a request parameter. A 200 reply that preProcessResponse marks as OK goes to
 * parseLaunchConfig, which writes the whole JSON to the splash config file. When the configured
 * image is not yet stored, parseLaunchConfig calls downloadPic, which streams the image into a
 * file and deletes that file if the download fails.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 解析启动页配置服务
 *
 */
public class GetLaunchConfigService {

	public static final String TAG = "GetLaunchConfigService";
	
	private static void onFailed(NewHttpUtil.BASE_RESPONSE response) {
	}

	/**
	 * 网络获得服务端启动页配置
	 *
	 */
	public static Boolean getLaunchConfig(final Context context) {
		RequestParams p = new RequestParams();
		p.put("access_token",MySoftCommonDataManager.getInstance().getAccessToken());  
		StringEntity seEntity = null;
		JSONObject jsonObject =  new JSONObject();
		try {
			// tenant_id is read from shared preferences with an empty-string default, so the
			// request is sent even when no tenant is stored.
			jsonObject.put("tenant_id", SpfUtil.getValue("tenant_id",""));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// The whole serialised JSON object is encrypted and then wrapped as a UTF-8 string entity;
		// the access token travels separately as a plain request parameter.
		String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
		try {
			seEntity = new StringEntity(encodeStirng,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-launch-config"),p,seEntity,new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						// Only a 200 status with a non-empty body is parsed; an error flag in the
						// parsed reply, an empty body and a transport failure in onFailure all end
						// in onFailed instead.
						if (statusCode == 200 && !StringUtils.isNull(responseString)) {
							// 请求网页成功，解析json
							NewHttpUtil.BASE_RESPONSE response = NewHttpUtil
									.preProcessResponse(responseString);
							if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
								// HTTP请求成功，且返回数据成功
								parseLaunchConfig(context, response.jsonObject);
							} else {
								// 网页请求成功，result的正确性返回标记不为true
								onFailed(response);
							}
						} else {
							onFailed(new NewHttpUtil.BASE_RESPONSE());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						onFailed(new NewHttpUtil.BASE_RESPONSE());
					}
				},false
		);
	}

	/**
	 * 解析服务端启动页配置
	 *
	 */
	public static void parseLaunchConfig(Context context, JSONObject result) {

		if (result != null) {
			String contentString = result.toJSONString();
			// The full response is written before the config object is read, so it is stored even
			// when it has no config section.
			FileUtil.writeFileInStorage(context, SplashActivity.getCustomConfigFilePath(), contentString.getBytes());
			
			JSONObject jObjPic = result.getJSONObject("config");
			if (jObjPic != null) {

				String pic_url = StringUtils.getNoneNullString(jObjPic
						.getString("pic_url"));
				
				String md5 = StringUtils.getNoneNullString(jObjPic
						.getString("md5"));
				
				// The image path is built from the md5 value, and the download starts only when
				// readFileFromStorage returns null for that path; the target file is the same
				// relative path under getStoragePath.
				if (FileUtil.readFileFromStorage(context, SplashActivity.getCustomPicFilePath(md5)) == null) {
					try {
						downloadPic(context, pic_url ,new File(FileUtil.getStoragePath(context)+ "/" +SplashActivity.getCustomPicFilePath(md5)));

					} catch (AssertionError e) {

					}
				}

			}
		}
	}

	/**
	 * 下载配置页图片
	 *
	 */
	public static Boolean downloadPic(final Context context, String url,final File picFile) {

		LogUtil.i(TAG, "准备下载 图片文件" + picFile.getPath());

		// The two false flags on loopj's file handler (append, rename if the file exists) make the
		// body overwrite picFile in place.
		return NewHttpUtil.getInstance().get(url, new FileAsyncHttpResponseHandler(
				picFile, false, false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				if (statusCode == 200 && file != null) {
					LogUtil.i("file","fileLength="+file.length());
				} else {
					// A non-200 status or missing file removes what was written, so no partial
					// image is left at the path parseLaunchConfig checks before downloading.
					if (picFile != null && picFile.exists()) {
						picFile.delete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, File file) {

				if (picFile != null && picFile.exists()) {
					picFile.delete();
				}
			}
		},false);
	}
}
