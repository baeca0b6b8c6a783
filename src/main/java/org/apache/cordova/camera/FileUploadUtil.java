/*
 * Uploads local files to an OSS bucket and maps object keys to and from public URLs. The static
 * OSS_* settings must be assigned before construction, because the constructor copies the key pair
 * into a credential provider once, while host, bucket and access URI are read on every call. Each
 * upload method builds a fresh client into the shared oss field and picks the object key, using
 * the caller's key or one derived from the file's MD5. It compresses images unless the original is
 * requested. It then either blocks for the result (uploadDataToAliYun) or uploads asynchronously
 * with time-throttled progress, reporting as JSON (uploadDataToAliYunV2) or through UpLoadCallback
 * (appUploadFile).
 */
package org.apache.cordova.camera;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.PictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.MFile.MFile;
import org.apache.cordova.PluginExceptionUtil;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

// 云上传工具类
public class FileUploadUtil {

	/**
	 * Callback for appUploadFile; onSuccess and onFailure receive the local path so one listener
	 * can tell concurrent uploads apart.
	 */
	public interface UpLoadCallback {

		public void onSuccess(PutObjectRequest request, PutObjectResult result, String uploadFilePath, String remoteUrl);

		public void onFailure(String message, String uploadFilePath);

		public void progress(PutObjectRequest request, int progress, long currentSize, long totalSize);
	}
	
	// oss 登录信息
	public static String OSS_ACCESS_KEY_ID = "";
	
	public static String OSS_ACCESS_KEY_SECRET = "";
	
	public static String OSS_HOST = "";
	
	public static String OSS_BUCKET = "";
	
	public static String OSS_ACCESS_URI = "";
	
	/**
	 * Not read anywhere in this class.
	 */
	public static String UPLOAD_ENGINE = "oss";

	/**
	 * Overwritten by every upload call, so only the latest client stays referenced; the async
	 * callbacks capture their own locals instead.
	 */
	private OSSClient oss;
	
	private OSSCredentialProvider credentialProvider;

	private final String ROOT = "0000";// 文件根目录

	// 构造函数初始化oss信息
	public FileUploadUtil() {

		initOSS();
	}

	private void initOSS() {
		// Key values are copied here, so later changes to the static key fields do not affect an
		// existing instance.
		credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET);
	}

	/**
	 * 附加key
	 * 
	 * @param projectCode
	 * @param md5
	 * @return
	 */
	public String appendObjectKey(String projectCode, String md5) {

		// For example, project "p1" and MD5 "ab12" give "0000/wzs/upload/p1/ab12", so identical
		// file content in one project maps to the same object.
		return ROOT + "/wzs/upload/" + projectCode + "/" + md5;
	}

	/**
	 * 根据文件MD5生成key
	 * 
	 * @param projectCode
	 * @param path
	 * @return
	 */
	private String appendObjectKeyCompatible(String projectCode, String path) {

		// Hashes the original file at path, even when the uploaded bytes will be a compressed
		// copy.
		return appendObjectKey(projectCode, FileUtil.getFileMD5(new File(path)));
	}

	/**
	 * 同步上传
	 * 
	 * @param file_type
	 * @param projectCode
	 * @param uploadFilePath
	 * @param objectKey
	 * @param isOriginal
	 * @param maxK
	 * @return
	 */
	public UploadResult uploadDataToAliYun(int file_type, String projectCode, String uploadFilePath, String objectKey,
			int isOriginal, int maxK) {

		// Starts as a failure so every path that does not reach status 200 reports isSuccess
		// false.
		UploadResult uploadResult = new UploadResult();
		uploadResult.isSuccess = false;

		try {

			oss = new OSSClient(MySoftDataManager.getInstance().getContext(), OSS_HOST, credentialProvider);

			if (oss != null) {

				if (TextUtils.isEmpty(objectKey)) {
					
					objectKey = appendObjectKeyCompatible(projectCode, uploadFilePath);
				}
				
				PutObjectRequest put = null;

				// Only images with isOriginal 0 are recompressed in memory to about maxK; every
				// other case streams the file from its path unchanged.
				if (file_type == MFile.UPLOAD_TYPE.IMAGE.value() && isOriginal==0) {

					byte[] compressData = PictureUtil.compressBitmap(uploadFilePath, maxK);

					put = new PutObjectRequest(OSS_BUCKET, objectKey, compressData);

				} else {

					put = new PutObjectRequest(OSS_BUCKET, objectKey, uploadFilePath);

				}

				if (put != null) {

					// Blocking call, so this method must not run on the UI thread.
					PutObjectResult putResult = oss.putObject(put);

					// Only HTTP 200 counts as success; any other code is returned as
					// "StatusCode：<code>" in info.
					if (putResult != null && putResult.getStatusCode() == 200) {
						uploadResult.isSuccess = true;
					} else {
						uploadResult.isSuccess = false;
						uploadResult.info = putResult != null ? "StatusCode：" + putResult.getStatusCode() : "";
					}
				}
			}

		} catch (Exception e) {

			uploadResult.isSuccess = false;
			// The message includes the endpoint so a wrong OSS_HOST shows up in the reported text.
			uploadResult.info = "endpoint：" + OSS_HOST + " e:" + e.getMessage();
			
			PluginExceptionUtil.pluginCommonException(-1, uploadResult.info, "阿里云上传(SDK)");
		}

		return uploadResult;
	}

	/**
	 * Callback for uploadDataToAliYunV2; each method gets a JSON object whose "code" is 0 for
	 * progress, 1 for success and -1 for failure.
	 */
	public interface ResultCall {
		
		/**
		 * 进度回调
		 */
		public void onProgress(JSONObject message);
		
		public void onSuccess(JSONObject message);
		
		public void onFailure(JSONObject message);

	}

	/**
	 * Returns immediately; results arrive later through resultCall. A negative interval turns
	 * progress reports off, and any setup exception is sent to onFailure as well as to
	 * PluginExceptionUtil.
	 */
	public void uploadDataToAliYunV2(int file_type, String projectCode, String uploadFilePath, final String localId, String objectKey,
			int isOriginal, int maxK, final int interval, final ResultCall resultCall) {

		try {

			oss = new OSSClient(MySoftDataManager.getInstance().getContext(), OSS_HOST, credentialProvider);
			
			if (oss != null) {
				
				if (TextUtils.isEmpty(objectKey)) {
					
					objectKey = appendObjectKeyCompatible(projectCode, uploadFilePath);
				}

				// Computed before the upload starts so each progress and success message can carry
				// the final URL.
				final String remoteUrl = getRemoteUrl(objectKey);

				PutObjectRequest put = null;

				if (file_type == MFile.UPLOAD_TYPE.IMAGE.value() && isOriginal==0) {

					byte[] imageData = PictureUtil.compressBitmap(uploadFilePath, maxK);

					put = new PutObjectRequest(OSS_BUCKET, objectKey, imageData);

				} else {

					put = new PutObjectRequest(OSS_BUCKET, objectKey, uploadFilePath);

				}

				// 时间戳列表
				final List<Long> lastTimeStamps = new ArrayList<Long>();
				
				// 初始化为-1
				lastTimeStamps.add(-1l);
				
				// 设置进度回调
				put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

					@Override
					public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

						// 间隔数小于0，则不回调进度
						if(interval < 0)
							return;
						
						// Float division avoids integer truncation to 0; for example 512 of 2048
						// bytes gives 25.
						int progress = (int) ((float) currentSize / totalSize * 100);

						try {

							long timeStamp = lastTimeStamps.get(0);
							long currentTimeStamp = System.currentTimeMillis();

							// Throttles reports to at most one per interval milliseconds; with
							// interval 500, events at 100 ms and 300 ms after a report are
							// dropped.
							if (currentTimeStamp - timeStamp >= interval) {

								LogUtil.i(getClass(), "progress = " + progress);

								lastTimeStamps.set(0, currentTimeStamp);

								JSONObject jsonObject = new JSONObject();
								jsonObject.put("code", 0);// 上传中：code = 0
								jsonObject.put("localResourceId", localId);
								jsonObject.put("serverUrl", remoteUrl);
								jsonObject.put("progress", progress);
								
								if(resultCall != null)
								{
									resultCall.onProgress(jsonObject);
								}
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});

				// 异步上传文件
				oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {

						LogUtil.i("FileUploadUtil", remoteUrl);

						// 回调成功
						try {
							
							JSONObject data = new JSONObject();
							data.put("code", 1);// 成功：code = 1
							data.put("localResourceId", localId);
							data.put("serverUrl", remoteUrl);
							data.put("progress", 100);
							
							if(resultCall != null)
							{
								resultCall.onSuccess(data);
							}
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion,
							ServiceException serviceException) {
						
						// Joins the client and service messages with a space; when only the
						// service exception is present, the text starts with a space.
						String errorInfo = "";

						if (clientExcepion != null) {

							errorInfo = clientExcepion.getMessage();
						}

						if (serviceException != null) {

							errorInfo += " " + serviceException.getMessage();
						}

						// 回调失败
						try {

							JSONObject data = new JSONObject();
							data.put("code", -1);// 失败：code = -1
							data.put("message", errorInfo);
							
							if(resultCall != null)
							{
								resultCall.onFailure(data);
							}
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {

			// 回调失败
			try {

				JSONObject data = new JSONObject();
				data.put("code", -1);// 失败：code = -1
				data.put("message", "endpoint：" + OSS_HOST + " e:" + e.getMessage());
				
				if(resultCall != null)
				{
					resultCall.onFailure(data);
				}
				
			} catch (Exception ec) {

				ec.printStackTrace();
			}
			
			PluginExceptionUtil.pluginCommonException(-1, "endpoint：" + OSS_HOST + " e:" + e.getMessage(), "阿里云上传V2(SDK)");
		}
	}
	
	/**
	 * 异步上传
	 * @param file_type
	 * @param projectCode
	 * @param uploadFilePath
	 * @param objectKey
	 * @param isOriginal
	 * @param maxK
	 * @param interval
	 * @param uploadCallBack
	 */
	public void appUploadFile(int file_type, String projectCode, String uploadFilePath,String objectKey,
			int isOriginal, int maxK, final int interval, final UpLoadCallback uploadCallBack) {

		oss = new OSSClient(MySoftDataManager.getInstance().getContext(), OSS_HOST, credentialProvider);

		if (oss != null) {
			
			if (TextUtils.isEmpty(objectKey)) {
				
				objectKey = appendObjectKeyCompatible(projectCode, uploadFilePath);
			}

			final String remoteUrl = getRemoteUrl(objectKey);

			PutObjectRequest put = null;

			if (file_type == MFile.UPLOAD_TYPE.IMAGE.value() && isOriginal==0) {

				byte[] imageData = PictureUtil.compressBitmap(uploadFilePath, maxK);

				put = new PutObjectRequest(OSS_BUCKET, objectKey, imageData);

			} else {

				put = new PutObjectRequest(OSS_BUCKET, objectKey, uploadFilePath);

			}
			// 时间戳列表
			final List<Long> lastTimeStamps = new ArrayList<Long>();
			
			// 初始化为-1
			lastTimeStamps.add(-1l);
			// 设置进度回调
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

				@Override
				public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
					// Same percentage rule as uploadDataToAliYunV2: 512 of 2048 bytes gives 25.
					int progress = (int) ((float) currentSize / totalSize * 100);

					try {

						long timeStamp = lastTimeStamps.get(0);
						long currentTimeStamp = System.currentTimeMillis();

						if (currentTimeStamp - timeStamp >= (long) interval) {

							LogUtil.i(getClass(), "progress = " + progress);

							lastTimeStamps.set(0, currentTimeStamp);

							if (uploadCallBack != null) {

								uploadCallBack.progress(request, progress, currentSize, totalSize);
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});

			oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {

					LogUtil.i("FileUploadUtil", remoteUrl);

					// 回调成功
					if (uploadCallBack != null) {

						// Passes the caller's original path, not the compressed data, together
						// with the URL built from the object key.
						uploadCallBack.onSuccess(request, result, uploadFilePath, remoteUrl);
					}
				}

				@Override
				public void onFailure(PutObjectRequest request, ClientException clientException,
						ServiceException serviceException) {
					String errorInfo = "";

					if (clientException != null) {

						errorInfo = clientException.getMessage();
					}

					if (serviceException != null) {

						errorInfo += " " + serviceException.getMessage();
					}

					// 回调失败
					if (uploadCallBack != null) {

						uploadCallBack.onFailure(errorInfo, uploadFilePath);
					}
				}
			});
		}
	}

	/**
	 * 获取远程链接地址
	 * 
	 * @param objectKey
	 * @return
	 */
	public static String getRemoteUrl(String objectKey) {

		// Inserts exactly one "/" between base and key: base "B" or "B/" with key "k" both give
		// "B/k".
		StringBuilder s = new StringBuilder();
		
		s.append(OSS_ACCESS_URI);
		
		if(!OSS_ACCESS_URI.endsWith("/")) {
			
			s.append("/");
		}
		
		s.append(objectKey);
		
		String url = s.toString();

		return url;
	}

	/**
	 * 获取服务器文件路径
	 * 
	 * @param remoteUrl
	 * @return
	 */
	public static String getObjectKey(String remoteUrl) {
		
		// Empty input returns "" instead of a key.
		String objectKey = "";
		
		if(TextUtils.isEmpty(remoteUrl)) {
			
			return objectKey;
		}
		
		// Builds the same slash-terminated prefix as getRemoteUrl and strips it, so
		// getObjectKey(getRemoteUrl(k)) yields k for keys that do not repeat the prefix.
		StringBuilder s = new StringBuilder();
		
		s.append(OSS_ACCESS_URI);
		
		if(!OSS_ACCESS_URI.endsWith("/")) {
			
			s.append("/");
		}
		
		// replaceAll treats the prefix as a regular expression, not as literal text.
		objectKey = remoteUrl.replaceAll(s.toString(), "");

		return objectKey;
	}

	/**
	 * 发送带KeepCallback的回调
	 * 
	 * @param callbackContext
	 * @param status
	 * @param message
	 */
	public static void sendKeepCallBackPluginResult(CallbackContext callbackContext, PluginResult.Status status,
			JSONObject message) {

		PluginResult result = new PluginResult(status, message);
		// Keeping the callback lets one JavaScript callback receive several results, such as
		// repeated progress messages followed by the final outcome.
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
		LogUtil.i("FileUploadUtil", "callBackId:" + callbackContext.getCallbackId() + " message:" + result.getMessage());
	}
}
