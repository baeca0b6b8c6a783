/*
 * Sends account, device, notification, gesture-lock, upgrade and home-page settings requests to
 * the V3 server, and reports each outcome to the caller as a Handler message. Each post method
 * follows the same steps. It starts from NewHttpUtil.defaultPost, adds its own fields, encrypts
 * the JSON text with MysoftAesCrypt and wraps it in a UTF-8 StringEntity. It then posts that with
 * the access token as a request parameter and returns whatever NewHttpUtil's post returns. A reply
 * counts as a success only when the status is 200, the body is non-null and preProcessResponse
 * yields HTTP_ERROR_OK. Private parse helpers then copy response fields into SpfUtil preferences,
 * LockUtil or MySoftDataManager's shared device list before sending a message. downloadApk is the
 * one GET: it streams the package named by an UpgradeInfo from upgrade to a file.
 */
package com.zalrevio.mobileplatform.mine.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.forlong401.log.transaction.utils.Utils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.http.NewHttpUtil.BASE_RESPONSE;
import com.zalrevio.common.http.NewHttpUtil.HTTP_ERROR_TYPE;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.UserInfoUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.mine.adapter.DeviceManageAdapter.ItemType;
import com.zalrevio.mobileplatform.mine.entity.DeviceEntity;
import com.zalrevio.mobileplatform.mine.entity.UpgradeInfo;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.DownloadNotification;

import java.io.File;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingV3HttpService {
	/**
	 * Log tag for the methods that log caught exceptions through LogUtil.i(TAG, e).
	 */
	private static final String TAG = "SettingV3HttpService";

	/**
	 * Posts a profile edit with name, sex and an optional avatar. The outcome reaches the handler
	 * later. It sends 530 when user_info comes back and the preferences are updated, and 529 when
	 * the response has no user_info. It sends 528 for an HTTP failure, a non-200 status, an empty
	 * body or a parse exception, and also for a server error, where the BASE_RESPONSE is attached
	 * as obj.
	 */
	public static Boolean editInfo(final Context context,
			final Handler handler, String name, String avatar, int sex) {
		// The access token travels as a request parameter, separate from the encrypted body.
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		// If building or encrypting the JSON throws, entity stays null and is passed to post
		// unchanged.
		StringEntity entity = null;
		// Records whether an avatar was included, so that the success path only overwrites the
		// stored avatar when one was actually sent.
		Boolean tempIsEditAvatar = false;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("name", name);
			if(!TextUtils.isEmpty(avatar)){
				// The data-URI prefix is added here, so callers pass bare base64. For example,
				// avatar "abc" is sent as "data:image/jpg;base64,abc". An empty or null avatar
				// leaves the field out entirely.
				json.put("avatar", "data:image/jpg;base64,"+avatar);
				tempIsEditAvatar = true;
			}
			json.put("sex", sex);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Anonymous classes can only capture effectively final locals, so the flag built above is
		// copied into a final variable.
		final Boolean isEditAvatar = tempIsEditAvatar;
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/edit"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Both status 200 and a non-null body are required; anything else sends
						// 528 with no obj.
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							// preProcessResponse classifies the reply. Only HTTP_ERROR_OK goes on
							// to parsing; any other type is attached as msg.obj so the caller can
							// read the error.
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								parseEditInfo(handler, result.jsonObject, isEditAvatar);
							}else{
								handler.sendMessage(handler.obtainMessage(528,result));
							}
						}else{
							handler.sendEmptyMessage(528);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.i(getClass(), "statusCode=" + statusCode);
						handler.sendEmptyMessage(528);
					}
				});
	}
	/**
	 * Writes the returned name, sex and, when requested, avatar into SpfUtil preferences. It calls
	 * UserInfoUtil.updateUserInfo only after all of those writes. A null body or a thrown
	 * exception sends 528.
	 */
	private static void parseEditInfo( Handler handler,JSONObject jsonObject,Boolean isEditAvatar) {
		if(jsonObject==null){
			handler.sendEmptyMessage(528);
			return;
		}
		try {
			JSONObject userInfo = jsonObject.optJSONObject("user_info");
			if(userInfo!=null){
				if(isEditAvatar){
					// The avatar URL passes through UriCodecUtil.dealUrl before storage, and it is
					// stored only when this request carried an avatar.
					SpfUtil.setValue("avatar",UriCodecUtil.dealUrl(StringUtils.optString(userInfo, "avatar")));
				}
				SpfUtil.setValue("name", StringUtils.optString(userInfo, "name"));
				// A missing sex field is stored as -1, not 0.
				SpfUtil.setValue("sex", Integer.valueOf(userInfo.optInt("sex",-1)));
				UserInfoUtil.updateUserInfo();
				handler.sendEmptyMessage(530);
			}else{
				handler.sendEmptyMessage(529);
			}
		} catch (Exception e) {		
			handler.sendEmptyMessage(528);
		}
	}
	/**
	 * Fetches the account's devices using the default body with no extra fields. Results go
	 * through parseDeviceList into MySoftDataManager's shared list. The handler receives 273 for a
	 * filled list, 274 for an empty array, and 272 for every failure. Server errors here send 272
	 * without attaching the BASE_RESPONSE.
	 */
	public static Boolean getDeviceList(final Context context, final Handler handler) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;

		try {
			JSONObject json = NewHttpUtil.defaultPost();
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");

		} catch (Exception e) {
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/get-device-list"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								// context is passed on so the parser can look up the localized
								// fallback device name.
								parseDeviceList(context,handler, result.jsonObject);
							}else{
								handler.sendEmptyMessage(272);
							}
						}else{
							handler.sendEmptyMessage(272);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.sendEmptyMessage(272);
					}
				});
	}
	/**
	 * Clears the shared list first, so a null body or any error leaves it empty, or holding only
	 * the devices added before a parse exception. Callers should read the list only after message
	 * 273.
	 */
	private static void parseDeviceList(final Context context,final Handler handler,JSONObject jsonObject) {	
		MySoftDataManager.getInstance().getDeviceList().clear();
		if(jsonObject==null){
			handler.sendEmptyMessage(272);
			return;
		}
		try {
			JSONArray jsonArray = jsonObject.optJSONArray("devices");
			// An empty device array sends 274 instead of 273, with the list left empty by the
			// clear above.
			if(PluginUtils.isJsonArrayEmpty(jsonArray)){
				handler.sendEmptyMessage(274);
			}else{
				for(int i=0;i<jsonArray.length();i++){
					JSONObject deviceObject = jsonArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped instead of failing the whole
					// list.
					if(deviceObject==null){
						continue;
					}
					DeviceEntity device = new DeviceEntity();
					device.setDeviceId(StringUtils.optString(deviceObject, "device_id"));
					String name =StringUtils.optString(deviceObject, "device_name");
					// A device with an empty or missing name gets the device_unknown string
					// resource, which is why this parser needs a Context.
					if(TextUtils.isEmpty(name)){
						name = context.getString(R.string.device_unknown);
					}
					device.setDeviceName(name);
					device.setOsVerison(StringUtils.optString(deviceObject, "os_version"));
					// Every entry is given ItemType.DEVICE's value as its type for the device
					// manage adapter.
					device.setType(ItemType.DEVICE.value());
					MySoftDataManager.getInstance().getDeviceList().add(device);
				}
				// 273 is sent only after the loop finishes, so the list is complete when the
				// handler reacts.
				handler.sendEmptyMessage(273);
			}
		} catch (Exception e) {		
			handler.sendEmptyMessage(272);
		}
	}
	/**
	 * Renames the device identified by deviceToken, which is sent as device_id. It sends 276 on
	 * success and 275 on every failure, with no obj in either case; the response body is not
	 * parsed beyond the error check.
	 */
	public static Boolean modifyDevice(Context context,
			final Handler handler, String name,String deviceToken) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("device_id", deviceToken);
			json.put("device_name", name);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/update-device"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								handler.sendEmptyMessage(276);
							}else{
								handler.sendEmptyMessage(275);
							}
						}else{
							handler.sendEmptyMessage(275);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.i(getClass(), "statusCode=" + statusCode);
						handler.sendEmptyMessage(275);
					}
				});
	}
	/**
	 * Sets the account protection flag. showTipType is never sent to the server; it is echoed back
	 * unchanged as msg.arg1 on every reply. Success sends 278 with isProtect as obj, and each
	 * failure path sends 277 with no obj.
	 */
	public static Boolean setProtectStatus(Context context,
			final Handler handler,final Boolean isProtect,final int showTipType) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("protected", isProtect);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/set-account-protect-status"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								// The obj is the requested value, not anything read from the
								// response, so the caller receives exactly what it asked to set.
								Message msg = handler.obtainMessage(278,isProtect);
								msg.arg1 = showTipType;
								handler.sendMessage(msg);
							}else{
								Message msg = handler.obtainMessage(277);
								msg.arg1 = showTipType;
								handler.sendMessage(msg);
							}
						}else{
							Message msg = handler.obtainMessage(277);
							msg.arg1 = showTipType;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.i(getClass(), "statusCode=" + statusCode);
						Message msg = handler.obtainMessage(277);
						msg.arg1 = showTipType;
						handler.sendMessage(msg);
					}
				});
	}
	/**
	 * Deletes the device identified by deviceToken. It sends 280 on success and 279 on every
	 * failure. It does not remove the entry from MySoftDataManager's device list.
	 */
	public static Boolean delDevice(Context context,
			final Handler handler, String deviceToken) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("device_id", deviceToken);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/del-device"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								handler.sendEmptyMessage(280);
							}else{
								handler.sendEmptyMessage(279);
							}
						}else{
							handler.sendEmptyMessage(279);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.i(getClass(), "statusCode=" + statusCode);
						handler.sendEmptyMessage(279);
					}
				});
	}
	/**
	 * Posts changes to the three notification switches. For example, (1, -1, 0) sends
	 * can_receive_msg=1 and show_msg_detail=0 and omits msg_freed. currentTime is not sent; it
	 * comes back as a Long in msg.obj, with 97 on success and 98 on failure. Nothing is written to
	 * preferences here; only the get path stores these values.
	 */
	public static Boolean setMessageNotificationConfig(final Context context, final Handler handler,int can_receive_msg,int msg_freed,int show_msg_detail,final long currentTime){
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			// only 0 and 1 are sent; other values leave the setting unchanged
			if(can_receive_msg==0 || can_receive_msg==1){
				json.put("can_receive_msg", can_receive_msg);
			}
			if(msg_freed==0 || msg_freed==1){
				json.put("msg_freed", msg_freed);
			}
			if(show_msg_detail==0 || show_msg_detail==1){
				json.put("show_msg_detail", show_msg_detail);
			}
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/set-message-notification-config"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								handler.sendMessage(handler.obtainMessage(97,Long.valueOf(currentTime)));
							}else{
								handler.sendMessage(handler.obtainMessage(98,Long.valueOf(currentTime)));
							}
						}else{
							handler.sendMessage(handler.obtainMessage(98,Long.valueOf(currentTime)));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.i(getClass(), "statusCode=" + statusCode);
						handler.sendMessage(handler.obtainMessage(98,Long.valueOf(currentTime)));
					}
				});
	}
	/**
	 * Requests the three notification switches by name and stores the reply via
	 * parseGetMessageNotificationConfig. Unlike most methods here, every send is guarded against a
	 * null handler, so the call can run just to refresh preferences. It sends 99 on success and
	 * 100 otherwise, each with currentTime as a Long obj.
	 */
	public static Boolean getMessageNotificationConfig(final Context context,final Handler handler, final long currentTime) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;

		try {
			JSONObject json = NewHttpUtil.defaultPost();
			JSONArray array = new JSONArray();
			try{
				array.put("can_receive_msg");
				array.put("msg_freed");
				array.put("show_msg_detail");
			}catch(Exception e){
				e.printStackTrace();
			}
			// The names in this array match the keys read back from the response's config object.
			json.put("config", array);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/get-message-notification-config"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								parseGetMessageNotificationConfig(handler, result.jsonObject,currentTime);
							}else{
								if(handler!=null){
									handler.sendMessage(handler.obtainMessage(100,Long.valueOf(currentTime)));
								}
							}
						}else{
							if(handler!=null){
								handler.sendMessage(handler.obtainMessage(100,Long.valueOf(currentTime)));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.i(getClass(), "statusCode=" + statusCode);
						if(handler!=null){
							handler.sendMessage(handler.obtainMessage(100,Long.valueOf(currentTime)));
						}
					}
				});
	}
	/**
	 * Stores each switch under its key with a leading underscore. optInt yields 0 for a missing or
	 * non-numeric field. For example, config {"can_receive_msg":1} stores _can_receive_msg=1,
	 * _msg_freed=0 and _show_msg_detail=0. Message 99 follows all three writes; a missing config
	 * object or an exception sends 100.
	 */
	private static void parseGetMessageNotificationConfig( Handler handler,JSONObject jsonObject,long currentTime) {	
		if(jsonObject==null){
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(100,Long.valueOf(currentTime)));
			}
			return;
		}
		try {
			JSONObject config = jsonObject.optJSONObject("config");
			if(config!=null){
				SpfUtil.setValue("_can_receive_msg",Integer.valueOf(config.optInt("can_receive_msg")));
				SpfUtil.setValue("_msg_freed",Integer.valueOf(config.optInt("msg_freed")));
				SpfUtil.setValue("_show_msg_detail",Integer.valueOf(config.optInt("show_msg_detail")));
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(99,Long.valueOf(currentTime)));
				}
			}else{
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(100,Long.valueOf(currentTime)));
				}
			}
		} catch (Exception e) {		
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(100,Long.valueOf(currentTime)));
			}
		}
	}
	/**
	 * Sends the gesture password and the enable flag, with a null password replaced by
	 * getNoneNullString's value. Local lock state changes only after the server accepts, so a
	 * failed request leaves the stored gesture lock as it was. Success sends 49. A server error
	 * sends 50 with the BASE_RESPONSE, and other failures send 50 without obj.
	 */
	public static Boolean setPatternLock(final Context context,
			final Handler handler, final String password,final Boolean enable) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("password", StringUtils.getNoneNullString(password));
			json.put("enable", enable);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			LogUtil.i(TAG,e);
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/set-pattern-lock"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								// The password is encrypted before LockUtil stores it. Both values
								// are saved before 49 is sent, so the handler sees the new state.
								String cypher = MysoftAesCrypt.encrypt(StringUtils.getNoneNullString(password));
								LockUtil.saveGesturePwCypher(cypher);
								LockUtil.saveGesturePwOpenState(enable);
								handler.sendEmptyMessage(49);
							}else{
								handler.sendMessage(handler.obtainMessage(50,result));
							}
						}else{
							handler.sendEmptyMessage(50);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.sendEmptyMessage(50);
					}
				});
	}
	/**
	 * Reads the server's gesture-lock setting into LockUtil through parseGetPatternLock. It sends
	 * 51 on success. It sends 52 on failure, with the BASE_RESPONSE only when the server returned
	 * an error.
	 */
	public static Boolean getPatternLock(final Context context,
			final Handler handler) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			LogUtil.i(TAG,e);
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/get-pattern-lock"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							// the response carries the stored gesture password, so it is not logged
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								parseGetPatternLock(handler, result.jsonObject);
							}else{
								handler.sendMessage(handler.obtainMessage(52,result));
							}
						}else{
							handler.sendEmptyMessage(52);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.sendEmptyMessage(52);
					}
				});
	}
	/**
	 * Passes the config's password string straight to saveGesturePwCypher and its enable flag to
	 * saveGesturePwOpenState. optBoolean gives false when enable is absent. A null body or a
	 * missing config object sends 52 and saves nothing.
	 */
	protected static void parseGetPatternLock(Handler handler,
			JSONObject jsonObject) {
		JSONObject config = jsonObject == null ? null : jsonObject.optJSONObject("config");
		if(config!=null){
			String password = StringUtils.optString(config, "password");
			Boolean enable = config.optBoolean("enable");
			LockUtil.saveGesturePwCypher(password);
			LockUtil.saveGesturePwOpenState(enable);
			handler.sendEmptyMessage(51);
		}else{
			handler.sendEmptyMessage(52);
		}
	}
	/**
	 * Sends the installed version code and the Android release string, then parses the server's
	 * upgrade offer. This is the one request that calls getV3AddressURL with true. Every reply
	 * carries showTipType in arg1. It sends 97 with an UpgradeInfo when an upgrade object exists,
	 * 99 when none does, and 98 with a BASE_RESPONSE on failure. The codes 97, 98 and 99 are also
	 * used by the notification-config methods.
	 */
	public static Boolean upgrade(final Context context,
			final Handler handler, final int showTipType) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("version_code", Utils.getVersionCode(context));
			json.put("os_version", Build.VERSION.RELEASE);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			LogUtil.i(TAG,e);
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL(true,"/api/wzs/upgrade"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								parseUpgrade(handler, result.jsonObject,showTipType);
							}else{
								Message msg = handler.obtainMessage(98,result);
								msg.arg1 = showTipType;
								handler.sendMessage(msg);
							}
						}else{
							// A fresh BASE_RESPONSE is attached even when none came back, so obj
							// is never null on a 98 from this method.
							Message msg = handler.obtainMessage(98,new BASE_RESPONSE());
							msg.arg1 = showTipType;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Message msg = handler.obtainMessage(98,new BASE_RESPONSE());
						msg.arg1 = showTipType;
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * A null body or a parse exception sends 98, while a body without an upgrade object sends 99.
	 * This lets the caller tell "no update" apart from "check failed".
	 */
	protected static void parseUpgrade(final Handler handler,JSONObject jsonObject,int showTipType) {
		if(jsonObject==null){
			Message msg = handler.obtainMessage(98,new BASE_RESPONSE());
			msg.arg1 = showTipType;
			handler.sendMessage(msg);
			return;
		}
		try {
			JSONObject upgrade = jsonObject.optJSONObject("upgrade");
			if(upgrade!=null){
				UpgradeInfo info = new UpgradeInfo();
				// Only the download URL goes through dealUrl; download_page is stored as received.
				// optInt defaults version_code, force_update and can_update to 0 when they are
				// missing.
				info.setDownload_url(UriCodecUtil.dealUrl(StringUtils.optString(upgrade, "downloadurl")));
				info.setDownload_page(StringUtils.optString(upgrade, "download_page"));
				info.setRemark(StringUtils.optString(upgrade,"remark"));
				info.setVersion(StringUtils.optString(upgrade, "version"));
				info.setMd5(StringUtils.optString(upgrade, "md5"));
				info.setVersion_code(upgrade.optInt("version_code"));
				info.setForce_update(upgrade.optInt("force_update",0));
				info.setCan_update(upgrade.optInt("can_update",0));
				Message msg = handler.obtainMessage(97,info);
				msg.arg1 = showTipType;
				handler.sendMessage(msg);
			}else{
				Message msg = handler.obtainMessage(99,new BASE_RESPONSE());
				msg.arg1 = showTipType;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {		
			Message msg = handler.obtainMessage(98,new BASE_RESPONSE());
			msg.arg1 = showTipType;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Streams the file at mUpgradeInfo's download URL into apkFile and updates mNotification with
	 * the percentage. It sends 100 on success and 101 on failure. No token or encrypted body is
	 * sent, and mUpgradeInfo is dereferenced at once, so it must not be null. The two false
	 * arguments turn off appending and renaming of the target file.
	 */
	public static Boolean downloadApk(final Handler handler,UpgradeInfo mUpgradeInfo,final File apkFile,final DownloadNotification mNotification) {
		return NewHttpUtil.getInstance().get(mUpgradeInfo.getDownload_url(), 
				new FileAsyncHttpResponseHandler(apkFile,false,false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						// A download succeeds only with status 200 and a non-null file. Otherwise
						// apkFile is deleted so no partial package stays on disk.
						if(statusCode==HttpStatus.SC_OK && file!=null){
							LogUtil.i("file", "fileLength="+file.length());
							handler.sendEmptyMessage(100);
						}else{
							handler.sendEmptyMessage(101);
							if(apkFile!=null && apkFile.exists()){
								apkFile.delete();
							}
						}	
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						if(mNotification!=null && totalSize>0){
							// totalSize above 0 avoids division by zero when the length is
							// unknown. The int cast truncates: 3,000,000 of 12,000,000 bytes gives
							// 25, and 999 of 1000 gives 99.9, which becomes 99.
							int count = (int) ((float) bytesWritten / totalSize * 100.0F);
							LogUtil.i(getClass(), "bytesWritten="+bytesWritten+ " totalSize="+totalSize + " count="+count );
							mNotification.setCurrentProgress(count);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, File file) {
						// The failure path mirrors the non-200 case above: report 101, then remove
						// any partly written file.
						handler.sendEmptyMessage(101);
						if(apkFile!=null && apkFile.exists()){
							apkFile.delete();
						}
					}
				});
	}
	/**
	 * Unbinds the phone from the account. It sends 369 on success. Every failure, including a
	 * server error, sends 370 with a fresh empty BASE_RESPONSE, so the server's own error detail
	 * is not passed on.
	 */
	public static Boolean unBindPhone(Context context,
			final Handler handler) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			LogUtil.i(TAG,e);
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/unbind-phone"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								handler.sendEmptyMessage(369);
							}else{
								handler.sendMessage(handler.obtainMessage(370,new BASE_RESPONSE()));
							}
						}else{
							handler.sendMessage(handler.obtainMessage(370,new BASE_RESPONSE()));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.sendMessage(handler.obtainMessage(370,new BASE_RESPONSE()));
					}
				});
	}
	
	/**
	 * Sends page_code as given. It sends 257 on success. It sends 258 with the server's
	 * BASE_RESPONSE on a server error, or with an empty one when the HTTP call itself failed or
	 * returned no body.
	 */
	public static Boolean setMainPage(Context context,final Handler handler,String page_code) {
		final RequestParams params = new RequestParams();
		params.put("access_token", MySoftCommonDataManager.getInstance()
				.getAccessToken());
		StringEntity entity = null;
		try {
			JSONObject json = NewHttpUtil.defaultPost();
			json.put("page_code", page_code);
			String result = MysoftAesCrypt.encrypt(json.toString());
			entity = new StringEntity(result, "utf-8");
		} catch (Exception e) {
			LogUtil.i(TAG,e);
		}
		return NewHttpUtil.getInstance().post(context,
				Constant.getV3AddressURL("/api/wzs/set-main-page"), params, entity,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(statusCode==HttpStatus.SC_OK && !StringUtils.isNull(responseString)){
							LogUtil.i(getClass(), "responseString=" + responseString);	
							BASE_RESPONSE result = NewHttpUtil.preProcessResponse(responseString);
							if(result.type == HTTP_ERROR_TYPE.HTTP_ERROR_OK){
								handler.sendEmptyMessage(257);
							}else{
								handler.sendMessage(handler.obtainMessage(258,result));
							}
						}else{
							handler.sendMessage(handler.obtainMessage(258,new BASE_RESPONSE()));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.sendMessage(handler.obtainMessage(258,new BASE_RESPONSE()));
					}
				});
	}
}
