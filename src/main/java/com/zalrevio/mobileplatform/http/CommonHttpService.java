/*
 * Fetches the activity configuration from the server, saves it to storage and pre-caches its
 * picture. getActivityConfig posts an AES-encrypted default body together with the access token.
 * On an OK response it writes the JSON on a new thread and then calls AppProcessControlUtil. After
 * the 200-status check it hands the JSON to downloadPicOrNot, which uses parseActivityConfig to
 * build the bean. That method pre-caches the picture only when an id is set and the deadline has
 * not passed.
 */
package com.zalrevio.mobileplatform.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.util.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * <p>
 * 通用的http接口类
 * </p>
 */
public class CommonHttpService {

	public static final String TAG = "CommonHttpService";

	/**
	 * 获取运营配置信息
	 *
	 * @param context
	 * @return
	 */
	public static boolean getActivityConfig(final Context context) {
		RequestParams params = new RequestParams();
		params.put("access_token",
				MySoftCommonDataManager.getInstance().getAccessToken());
		// If encryption throws, the entity stays null and the request is still sent with it.
		StringEntity stringEntity = null;
		try {
			String enStr = MysoftAesCrypt.encrypt(NewHttpUtil.defaultPost()
					.toString());
			stringEntity = new StringEntity(enStr, "utf-8");
		} catch (Exception e) {
		}
		// The return value is whatever NewHttpUtil.post reports. The response is handled later in
		// the callbacks, and onFailure does nothing.
		return NewHttpUtil.getInstance().post(context, Constant
				.getV3AddressURL("/api/wzs/get-activity-config"), params,
				stringEntity, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Only a 200 status with a non-empty body is processed.
						if (statusCode == 200 && !StringUtils.isNull(responseString)) {
							final NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
							
							LogUtil.i(TAG, responseString);
							
							// On the new thread, the file is written before the message is sent.
							// downloadPicOrNot below runs whatever the response type is.
							if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
								// 保存请求成功的新的配置信息
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											FileUtil.writeFileInStorage(context, "activityconfig/activity-config.json", baseResponse.jsonObject.toString().getBytes("utf-8"));
									
											// 发跳转运营详情页的事件
											AppProcessControlUtil.sendShowActivityConfigMessage();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								}).start();
								
							}
			
							// 根据请求数据
							downloadPicOrNot(baseResponse.jsonObject);
						}
					}
				});
	}

	/**
	 * 看请求的JSON 是否需要下载背景图片配置
	 *
	 * @param jsonObject
	 */
	private static void downloadPicOrNot(JSONObject jsonObject) {
		// 解析返回的json
		ActivityConfigBean bean = parseActivityConfig(jsonObject);
		if (bean == null) {
			return;
		}
		// A deadline of 0, the default when the field is absent, means no expiry. Otherwise it is
		// compared with the current time in milliseconds, and the picture is skipped once that
		// time is reached.
		if (bean.deadLine > 0L && System.currentTimeMillis() >= bean.deadLine) {
			// 如果大活动已过期
			return;
		} else {
			// An empty activity id means there is no activity. Loading with a null listener only
			// fills the disc cache, because memory caching is off.
			if (!TextUtils.isEmpty(bean.activityId)) {
			    // 配置项有效，则预先下载图片至本地
			    DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(false)
					.build();
			    MyApplication.getInstance().imageLoader
						.loadImage(bean.picUrl, options, null);
			}
		}
	}

	/**
	 * 将活动配置的Json对象转化成java Bean对象
	 *
	 * @param jsonObj
	 * @return
	 */
	public static ActivityConfigBean parseActivityConfig(JSONObject jsonObj) {
		// The result is never null. A null input or a missing config object gives a bean with
		// every default, and a missing numeric key gives 0, or ShareType.LIMIT for share type.
		ActivityConfigBean bean = new ActivityConfigBean();
		if (jsonObj != null) {
			JSONObject configObj = jsonObj.optJSONObject("config");
			if (configObj != null) {
				bean.picUrl = StringUtils.optString(configObj, "pic_url");
				bean.activityId = StringUtils.optString(configObj, "activity_id");
				bean.openUrl = StringUtils.optString(configObj, "open_url");
				bean.title = StringUtils.optString(configObj, "title");
				bean.description = StringUtils.optString(configObj, "description");
				bean.shareType = configObj.optInt("share_type", ShareType.LIMIT.value());
				bean.active_time = configObj.optLong("active_time", 0L);
				bean.deadLine = configObj.optLong("deadline", 0L);
			}
		}
		return bean;
	}

	/**
	 * Holds one parsed configuration. deadLine is compared with System.currentTimeMillis, so it is
	 * in epoch milliseconds.
	 */
	public static class	ActivityConfigBean {
		public String picUrl = "";
		public String activityId = "";
		public String openUrl = "";
		public String title = "";
		public String description = "";
		public int shareType = ShareType.LIMIT.value();
		public long active_time = 0L;
		public long deadLine = 0L;
	}
}
