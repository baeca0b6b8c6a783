/*
 * Drives login, logout, password and captcha checks against the /api/wzs endpoints, and stores
 * what the server returns in SpfUtil. Each request builds a JSON body from NewHttpUtil.defaultPost
 * plus device fields, encrypts the whole body with MysoftAesCrypt, and posts it with the access
 * token as a form parameter. Results reach callers as Handler messages using the int codes below,
 * or through a PwVerify callback. A successful Login goes through parseLoginResponse, which copies
 * user_info into SpfUtil keys that isNewDeviceProtected and checkLoginReturnValue later read to
 * choose the next screen. Logout clears local state, starts the logoff request on a background
 * thread and finishes the tracked activities except the login screens.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.UserInfoUtil;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.CountryArea;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.mine.entity.LoginPageMode;
import com.zalrevio.mobileplatform.mine.util.SwitchAccountUtil;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.util.BadgeUtil;
import com.zalrevio.util.CookieUtil;
import com.zalrevio.util.OSUtil;
import com.zalrevio.util.PwVerifyUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Stack;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.cordova.DeviceInfo.DeviceInfo;
import org.apache.cordova.camera.FileUploadUtil;
import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state (context, progressDialog, hintId, cancelLogin) serves only Login and its progress
 * dialog. Every other method is static and takes its Context as a parameter, so those methods can
 * be used without an instance.
 */
public class LoginUtil {
	private static final String TAG = "LoginUtil";
	private Context context;
	/**
	 * String resource id last given to showLoginDialog. A repeated call with the same id re-shows
	 * the existing dialog instead of building a new one.
	 */
	private int hintId;
	public static final String USER_INFO_CHANGE = "USER_INFO_CHANGE";

	/**
	 * Handler message codes. LOGIN_FAIL always carries a NewHttpUtil.BASE_RESPONSE as msg.obj, so
	 * the receiver can show its code and message. VERIFY_PASSWORD_SUCCESS and VERIFY_PASSWORD_FAIL
	 * are always sent empty.
	 */
	public static final int LOGIN_SUCCESS = 2;
	public static final int LOGIN_FAIL = 3;
	public static final int VERIFY_CAPTCHA_SUCCESS = 4;
	public static final int VERIFY_CAPTCHA_FAIL = 5;
	public static final int VERIFY_PASSWORD_SUCCESS = 6;
	public static final int VERIFY_PASSWORD_FAIL = 7;
	public static final int LOGOUT_SUCCESS = 8;
	public static final int LOGOUT_FAIL = 9;

	public LoginUtil(Context context) {
		this.context = context;
	}

	/**
	 * True only when Constants.productMode is PRODUCT; QA and DEVELOP both give false.
	 */
	public static boolean isProductEnv() {
		return Constants.productMode == Constants.PRODUCT_MODE.PRODUCT;
	}

	/**
	 * 设置 用户 信息 到 本地 ，
	 * 成功 发送 {@link LoginUtil#LOGIN_SUCCESS}，失败 发送 {@link LoginUtil#LOGIN_FAIL}
	 */
	private void parseLoginResponse(final Handler handler, final NewHttpUtil.BASE_RESPONSE response,
									String toAddGroupKey) {
		try {
			// A missing or non-object user_info counts as a failed login even though the server
			// answered OK. An exception thrown partway also ends in onLoginFailed, and the keys
			// written before it stay in SpfUtil.
			JSONObject userInfoDto = response.jsonObject.optJSONObject("user_info");
			if (userInfoDto != null) {
				SpfUtil.setValue("avatar", UriCodecUtil.dealUrl(StringUtils.optString(userInfoDto, "avatar")));
				SpfUtil.setValue("name", StringUtils.optString(userInfoDto, "name"));
				// When sex is absent, -1 is stored instead of 0.
				SpfUtil.setValue("sex", userInfoDto.optInt("sex", -1));
				SpfUtil.setValue("protected", userInfoDto.optBoolean("protected"));
				SpfUtil.setValue("setting_tel_password", userInfoDto.optBoolean("setting_tel_password"));
				// often_device defaults to true here, so a response without the field makes
				// isNewDeviceProtected return false.
				SpfUtil.setValue("often_device", userInfoDto.optBoolean("often_device", true));
				SpfUtil.setValue("wzs_user_id", StringUtils.optString(userInfoDto, "wzs_user_id"));
				// The server's id field is stored under user_id, separate from wzs_user_id.
				SpfUtil.setValue("user_id", StringUtils.optString(userInfoDto, "id"));
				SpfUtil.setValue("erp_user_code", StringUtils.optString(userInfoDto, "erp_user_code"));
				SpfUtil.setValue("phone", StringUtils.optString(userInfoDto, "phone"));
				SpfUtil.setValue("tenant_id", StringUtils.optString(userInfoDto, "tenant_id"));
				SpfUtil.setValue("tenant_name", StringUtils.optString(userInfoDto, "tenant_name"));
				SpfUtil.setValue("tenant_code", StringUtils.optString(userInfoDto, "tenant_code"));
				SpfUtil.setValue("tab_index", userInfoDto.optInt("tab_index"));
				SpfUtil.setValue("page_code", StringUtils.optString(userInfoDto, "page_code"));
				SpfUtil.setValue("forced_gesture", userInfoDto.optBoolean("forced_gesture", false));
				SpfUtil.setValue("forced_protected", userInfoDto.optBoolean("forced_protected", false));

				// 手势设置相关
				LockUtil.saveGesturePwCypher(StringUtils.optString(userInfoDto, "gesture_password"));
				LockUtil.saveGesturePwOpenState(userInfoDto.optBoolean("gesture_enable", false));
				// The gesture lock interval falls back to 30 when the server omits
				// gesture_time_interval.
				LockUtil.updateGestureIntervalTime(userInfoDto.optInt("gesture_time_interval", 30));

				// 解析云通信相关
				JSONObject info = userInfoDto.optJSONObject("im");
				// These defaults are written even when im is absent, so a previous account's IM
				// token, ids and flags are overwritten with empty strings and false rather than
				// kept.
				String token = "";
				boolean enabled = false;
				String imUserId = "";
				String imPassword = "";
				boolean isOpenDiscussionTypeEnable = false;
				boolean isOpenAssociateWorkEnable = false;
				String associateWorkLink = "";
				if (info != null) {
					token = StringUtils.getNoneNullString(StringUtils.optString(info, "token"));
					enabled = info.optBoolean("enable", false);
					imUserId = StringUtils.getNoneNullString(StringUtils.optString(info, "im_user_id"));
					imPassword = StringUtils.getNoneNullString(StringUtils.optString(info, "im_user_password"));
					isOpenDiscussionTypeEnable = info.optBoolean("discussion_type_enable", false);
					isOpenAssociateWorkEnable = info.optBoolean("associate_work_enable", false);
					associateWorkLink = info.optString("associate_work_link", "");
				}
				SpfUtil.setValue("im_token", token);
				SpfUtil.setValue("im_enable", enabled);
				SpfUtil.setValue("im_user_id", imUserId);
				SpfUtil.setValue("im_user_password", imPassword);
				SpfUtil.setValue("discussion_type_enable", isOpenDiscussionTypeEnable);
				SpfUtil.setValue("associate_work_enable", isOpenAssociateWorkEnable);
				SpfUtil.setValue("associate_work_link", associateWorkLink);

				JSONArray department = userInfoDto.optJSONArray("belong_dept");
				// An absent belong_dept is stored as "[]", so the key always holds a JSON array
				// string.
				SpfUtil.setValue("belong_dept", department == null ? "[]" : department.toString());
				AddressUtil.setEnableAddress(userInfoDto.optBoolean("address_enable", true));
				SpfUtil.setValue("can_change_account_password", userInfoDto.optBoolean("can_change_account_password",
						false));
				SpfUtil.setValue("change_account_password_tip", StringUtils.optString(userInfoDto, "change_account_password_tip"));
				SpfUtil.setValue("change_account_password_url", StringUtils.optString(userInfoDto, "change_account_password_url"));

				JSONObject cloud = userInfoDto.optJSONObject("cloud");
				// Unlike the im block, host and yzs_app_publish_url keep their earlier values when
				// cloud is missing.
				if (cloud != null) {
					SpfUtil.setValue("host", StringUtils.optString(cloud, "host"));
					SpfUtil.setValue("yzs_app_publish_url", StringUtils.optString(cloud, "yzs_app_publish_url"));
				}

				SpfUtil.setValue("tenant_logo_url", StringUtils.optString(userInfoDto, "tenant_logo_url"));

				// Called only after every user field above has been stored.
				UserInfoUtil.updateUserInfo();

				// Login's success callback stores login_type just before calling this method, so
				// the value read here is the current attempt's type. Example: protected=true,
				// often_device=false and a non-empty phone make isNewDeviceProtected true, so an
				// account login skips the multi-user write while a captcha login still does it.
				int loginType = (int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_ACCOUNT);
				if (!isNewDeviceProtected() || loginType == Constant.LOGIN_TYPE_CAPTCHA) {
					writeLastLoginAndMultiUser(toAddGroupKey);
				}

				// Upload settings are applied before LOGIN_SUCCESS is sent, so the handler runs
				// with them already in place.
				parseOss(userInfoDto);
				handler.sendEmptyMessage(LoginUtil.LOGIN_SUCCESS);
			} else {
				onLoginFailed(handler, response);
			}
		} catch (Exception e) {
			onLoginFailed(handler, response);
		}
	}

	/**
	 * Closes the progress dialog before reporting, so receivers of LOGIN_FAIL need not close it;
	 * the response travels as msg.obj.
	 */
	private void onLoginFailed(Handler handler, NewHttpUtil.BASE_RESPONSE response) {
		closeLoginDialog();
		handler.sendMessage(handler.obtainMessage(LoginUtil.LOGIN_FAIL, response));
	}

	/**
	 * Set to true by the back-key listener in showLoginDialog and checked first in both Login
	 * callbacks.
	 */
	public boolean cancelLogin = false;
	/**
	 * Built by showLoginDialog. closeLoginDialog clears it only while it is showing, so a hidden
	 * dialog object is kept and can be shown again for the same hintId.
	 */
	public AlertDialog progressDialog;

	/**
	 * 登录
	 *
	 * @param user_code   用户名
	 * @param passWord    登录密码
	 * @param tenant_code 组织编码
	 */
	public Boolean Login(final String user_code, final String passWord, String tenant_code, final int loginType, final Handler handler,
						 Boolean isShowDialog,
						 String toAddGroupKey) {
		// Reset on every attempt, so a back press during an earlier attempt does not cause this
		// attempt's response to be dropped.
		cancelLogin = false;
		if (isShowDialog) {
			showLoginDialog(R.string.login_info_ing);
		}
		RequestParams entity = new RequestParams();
		// The access token goes as a request parameter, while the credentials go only inside the
		// encrypted body.
		entity.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

		JSONObject jobj = null;
		try {
			jobj = NewHttpUtil.defaultPost(false, false);
			jobj.put("login_type", loginType);
			jobj.put("user_code", user_code);
			jobj.put("password", passWord);
			jobj.put("tenant_code", tenant_code);
			jobj.put("device_id", DeviceUtil.getDeviceIdWithMD5());
			jobj.put("device_token", DeviceUtil.getPushRegistrationId(context));
			jobj.put("push_channel", Constants.pushChannel);
			jobj.put("device_name", Build.MODEL);
			jobj.put("model", Build.MODEL);
			jobj.put("brand", Build.BRAND);
			jobj.put("os_version", Build.VERSION.RELEASE);
			jobj.put("rom_version", OSUtil.getRomVersion());
			// hms_version is added only when DeviceInfo finds the named package, and then holds
			// that package's versionName.
			PackageInfo pinfo = DeviceInfo.getPackageInfo("com.huawei.hwid");
			if (pinfo != null) {
				jobj.put("hms_version", pinfo.versionName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON body is encrypted as one string and sent as a UTF-8 string entity.
		String enString = MysoftAesCrypt.encrypt(jobj.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(enString, "utf-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		// Only this request passes true to getV3AddressURL. The Boolean returned is what
		// NewHttpUtil.post returns, not the login outcome, which arrives later through the
		// handler.
		return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL(true, "/api/wzs/login"), entity, stringEntity, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// cancelLogin is only set when the back key is pressed on the login dialog. A late
				// response is then dropped and no message reaches the handler. Login sets it back
				// to false when a new attempt starts.
				if (cancelLogin) {
					return;
				}

				// A 200 with an empty body is reported like an unavailable service: the real
				// status code and the login_info_error_service_unavailable text.
				if (statusCode == 200 && !StringUtils.isNull(responseString)) {
					NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
					if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
						// 登录 成功
						CookieUtil.removeAllCookie(context);

						// The password is stored in encrypted form. The login_type saved next is
						// read later by parseLoginResponse and checkLoginReturnValue.
						SpfUtil.setValue("user_pw", MysoftAesCrypt.encrypt(passWord));
						SpfUtil.setValue("login_type", loginType);
						// last_login_environment is written only for QA and DEVELOP; a PRODUCT
						// login leaves the earlier value unchanged.
						if (Constants.PRODUCT_MODE.QA == Constants.productMode) {
							SpfUtil.setValue("last_login_environment", Constants.PRODUCT_MODE.QA.value());
						} else if (Constants.PRODUCT_MODE.DEVELOP == Constants.productMode) {
							SpfUtil.setValue("last_login_environment", Constants.PRODUCT_MODE.DEVELOP.value());
						}
						parseLoginResponse(handler, response, toAddGroupKey);
					} else {
						// A parsed but non-OK response is passed on as is, so the handler sees the
						// server's own code and message.
						onLoginFailed(handler, response);
					}
				} else {
					NewHttpUtil.BASE_RESPONSE response = new NewHttpUtil.BASE_RESPONSE();
					response.code = statusCode;
					response.message = context.getString(R.string.login_info_error_service_unavailable);
					onLoginFailed(handler, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				if (cancelLogin) {
					return;
				}

				// onLoginFailed calls closeLoginDialog again. That second call does nothing,
				// because the first one already set progressDialog to null.
				closeLoginDialog();
				NewHttpUtil.BASE_RESPONSE response = new NewHttpUtil.BASE_RESPONSE();
				response.code = statusCode;
				// Timeouts are detected on error's cause and host-connect failures on error
				// itself. A timeout that arrives unwrapped falls through to the generic branches.
				if (error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketTimeoutException) {
					response.message = context.getString(R.string.login_info_error_timeout);
				} else if (error instanceof HttpHostConnectException) {
					response.message = context.getString(R.string.no_network_permission);
				} else {
					// Only non-product builds format the status code into the message, so a 502
					// shows the number in QA or DEVELOP but the plain text in PRODUCT.
					if (Constants.PRODUCT_MODE.PRODUCT == Constants.productMode) {
						response.message = context.getString(R.string.login_info_error_service_unavailable);
					} else {
						response.message = context.getString(R.string.login_info_error_service_unavailable_debug, statusCode);
					}
				}
				onLoginFailed(handler, response);
			}
		});
	}

	/**
	 * Posts the device id to /api/wzs/logoff and returns back[0]. Only onSuccess sets it to true,
	 * and only for a 200 with an OK response; any other answer or a failure leaves it false.
	 */
	public static boolean logoutSync(final Context context) {
		RequestParams entity = new RequestParams();
		entity.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

		JSONObject jobj = null;
		try {
			jobj = NewHttpUtil.defaultPost();
			jobj.put("device_id", DeviceUtil.getDeviceIdWithMD5());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String enString = MysoftAesCrypt.encrypt(jobj.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(enString, "utf-8");
		} catch (UnsupportedCharsetException ex) {

		}

		// A one-element array lets the anonymous handler write a result that the enclosing method
		// reads, because captured locals must be effectively final.
		final boolean[] back = {false};
		NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/logoff"), entity, stringEntity, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (statusCode == 200 && !StringUtils.isNull(responseString)) {
					NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
					if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
						//登出成功
						back[0] = true;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
			}
		});
		return back[0];
	}

	/**
	 * 登出
	 */
	public static void logoutAsync(final Context context) {
		// Runs logoutSync off the calling thread and discards its result; local user data is not
		// touched here.
		new Thread(() -> {
			logoutSync(context);
		}).start();
	}

	/**
	 * 上传 deviceToken
	 */
	public static boolean uploadDeviceToken(final Context context, String from) {
		// from is used only in this log line, to show which caller asked for the upload. Both
		// callbacks below are empty, so the server's answer is ignored and the method returns
		// whatever NewHttpUtil.post returns.
		LogUtil.i(TAG, "uploadDeviceToken from:%s", from);
		RequestParams entity = new RequestParams();
		entity.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

		JSONObject jobj = null;
		try {
			jobj = NewHttpUtil.defaultPost();

			jobj.put("device_token", DeviceUtil.getPushRegistrationId(context));
			jobj.put("device_id", DeviceUtil.getDeviceIdWithMD5());
			jobj.put("rom_version", OSUtil.getRomVersion());
			jobj.put("device_name", Build.MODEL);
			jobj.put("model", Build.MODEL);
			jobj.put("brand", Build.BRAND);
			jobj.put("os_version", Build.VERSION.RELEASE);
			jobj.put("push_channel", Constants.pushChannel);
			PackageInfo pinfo = DeviceInfo.getPackageInfo("com.huawei.hwid");
			if (pinfo != null) {
				jobj.put("hms_version", pinfo.versionName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String enString = MysoftAesCrypt.encrypt(jobj.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(enString, "utf-8");
		} catch (UnsupportedCharsetException ex) {

		}
		return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL( "/api/wzs/update-device-token"), entity, stringEntity, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
			}
		});
	}

	/**
	 * With no network nothing is shown. When the same id was shown before and the dialog object
	 * still exists, it is re-shown if hidden instead of rebuilt. A different id closes the old
	 * dialog and builds a new one with that title.
	 */
	public void showLoginDialog(int id) {
		if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
			return;
		}
		if (hintId == id && progressDialog != null) {
			// Any non-Activity context is accepted; an Activity only while it is not finishing,
			// since showing a dialog on a finishing Activity can fail.
			if (!progressDialog.isShowing() && context != null && ((context instanceof Activity
					&& !((Activity) context).isFinishing()) || !(context instanceof Activity))) {
				progressDialog.show();
			}
			return;
		}
		hintId = id;
		closeLoginDialog();

		if (context != null && ((context instanceof Activity
				&& !((Activity) context).isFinishing()) || !(context instanceof Activity))) {
			progressDialog = (new AlertDialog.Builder(context)).create();
			// show() is called first so that the custom layout set on the window afterwards
			// replaces the AlertDialog's default content; the title view comes from that layout.
			progressDialog.show();
			Window window = progressDialog.getWindow();
			window.setContentView(R.layout.uploading_progress_pop_up_window);
			((TextView) window.findViewById(R.id.title)).setText(context.getString(id));
			// Returning false leaves the back key to normal handling, so the cancelable dialog
			// closes while cancelLogin tells the pending Login callbacks to drop their result.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						cancelLogin = true;
					}
					return false;
				}
			});
			// Touching outside does not cancel, so only the back key can close the dialog early
			// and set cancelLogin.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
		}
	}

	/**
	 * A dialog that exists but is not showing is neither dismissed nor cleared.
	 */
	public void closeLoginDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Does nothing for a null context; every call builds a new OneBtnPromptDialog.
	 */
	public static void showPromptDialog(Context context, final int resID) {
		if (context != null) {
			final OneBtnPromptDialog dialog = new OneBtnPromptDialog(context);
			dialog.showPromptDialog(resID);
		}
	}

	public static void showPromptDialog(Context context, String msg) {
		if (context != null) {
			final OneBtnPromptDialog dialog = new OneBtnPromptDialog(context);
			dialog.showPromptDialog(msg);
		}
	}

	/**
	 * 登出，并跳转到上次使用的登录界面
	 */
	public static void logout(Context context) {
		// Local data is cleared before the server logoff starts in the background, so the switch
		// to the login screen does not wait on the network.
		if (context != null) {
			clearUserData(context);
			logoutAsync(context);
			Intent intent;
			// last_login_page defaults to the account page. Any other stored value, compared
			// case-insensitively, opens LoginV3Activity.
			String lastLoginPage = (String) SpfUtil
					.getValue("last_login_page", LoginUtil.LOGIN_PAGE.ACCOUNT.value());
			if (lastLoginPage.equalsIgnoreCase(LoginUtil.LOGIN_PAGE.ACCOUNT.value())) {
				intent = new Intent(context, com.zalrevio.mobileplatform.activity.AccountLoginActivity.class);
			} else {
				intent = new Intent(context, LoginV3Activity.class);
			}
			// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the login activity
			// in the task instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			context.startActivity(intent);
			// Walks the tracked stack from the top down. It finishes and pops every activity
			// except the two login screen classes, so the login page just started is never closed.
			Stack<Activity> activityStack = MyActivityManager.getActivityManager().getActivities();
			if (activityStack != null) {
				for (int i = activityStack.size() - 1; i >= 0; i--) {
					Activity activity = activityStack.get(i);
					if (activity != null && !(activity instanceof AccountLoginActivity)
							&& !(activity instanceof LoginV3Activity)) {
						activity.finish();
						MyActivityManager.getActivityManager().popActivity(activity);
					}
				}
			}
		}
	}

	/**
	 * Steps that need a context are skipped when context is null, while the helper resets and
	 * MySoftDataManager.exitLogin still run. The badge count is set to 0 and push notifications
	 * are cleared last.
	 */
	private static void clearUserData(Context context) {
		AddressUtil.clear();
		ScheduleHelper.reset();
		ImHelper.logout();
		if (context != null) {
			CookieUtil.removeAllCookie(context);
		}

		AppProcessControlUtil.setLoginSuccessLast(false);

		// 清理登录数据
		MySoftDataManager.getInstance().exitLogin();
		if (context != null) {
			MiPushClient.clearNotification(context);
		}
		if (context != null) {
			BadgeUtil.handleBadge(0, context);
		}
	}

	/**
	 * Returns false without sending anything when the context is null or there is no network.
	 * Local data is cleared only when logoutSync returns true, so a failed logoff leaves the local
	 * session in place.
	 */
	public static boolean logoutMultiUserSync(Context context) {
		if (context == null) {
			return false;
		}

		if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
			return false;
		}

		boolean result = logoutSync(context);
		if (result) {
			clearUserData(context);
		}
		return result;
	}

	/**
	 * Same as goToMain with no LoginParam, so the switch-account cleanup step never runs.
	 */
	public static void goToMain(Context context) {
		goToMain(context, null);
	}

	/**
	 * Does nothing unless context is an Activity. In SWITCH_ACCOUNT mode every activity of a
	 * different class from the caller is finished first. MainActivity is then started with
	 * loginParam, and every non-Main activity is finished, the caller included.
	 */
	public static void goToMain(Context context, LoginParam loginParam) {
		if (context != null && context instanceof Activity) {
			// loginPageMode holds an int, compared against the enum constant's ordinal.
			if (null != loginParam && loginParam.loginPageMode == LoginPageMode.SWITCH_ACCOUNT.ordinal()) {
				finishAllActivityWithOutIt((Activity) context);
			}

			Intent intent = new Intent((Activity) context, MainActivity.class);
			intent.putExtra("loginParam", loginParam);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).startActivity(intent);
			finishAllActivityWithOutMain();
		}
	}


	/**
	 * Unlike the loop in logout, this one finishes activities without popping them from
	 * MyActivityManager.
	 */
	public static void finishAllActivityWithOutMain() {
		Stack<Activity> activityStack = MyActivityManager.getActivityManager().getActivities();
		if (activityStack != null) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity != null && !(activity instanceof MainActivity)) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * 关闭 除 与 activity 同类名 之外 的 所有 界面
	 */
	public static void finishAllActivityWithOutIt(Activity activity) {
		// Matching uses the simple class name, ignoring case, so every instance of the caller's
		// class survives, duplicates included.
		Stack<Activity> activityStack = MyActivityManager.getActivityManager().getActivities();
		if (activityStack != null && activity != null) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity otherActivity = activityStack.get(i);
				if (otherActivity != null && !otherActivity.getClass().getSimpleName().equalsIgnoreCase(
						activity.getClass().getSimpleName())) {
					otherActivity.finish();
				}
			}
		}
	}

	/**
	 * VERIFY_CAPTCHA_FAIL carries the response as msg.obj only when the server answered 200 with a
	 * non-OK result. Other failures send it empty, so receivers get a null obj in those cases.
	 */
	public static boolean verifyCaptcha(Context context, final Handler handler, String phone, String captcha, int action) {
		return PwVerifyUtil.verifyCaptcha(context, phone, captcha, action, new PwVerifyUtil.CaptchaVerify() {
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (statusCode == 200 && !StringUtils.isNull(responseString)) {
					NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
					if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
						handler.sendEmptyMessage(LoginUtil.VERIFY_CAPTCHA_SUCCESS);
					} else {
						handler.sendMessage(handler.obtainMessage(LoginUtil.VERIFY_CAPTCHA_FAIL, response));
					}
				} else {
					handler.sendEmptyMessage(LoginUtil.VERIFY_CAPTCHA_FAIL);
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				handler.sendEmptyMessage(LoginUtil.VERIFY_CAPTCHA_FAIL);
			}
		});
	}

	/**
	 * Captcha verification purpose; value() gives the int form, 0 for DEFAULT and 1 for
	 * OFTEN_DEVICE.
	 */
	public enum VERIFY_CAPTCHA_ACTION {
		DEFAULT(0), OFTEN_DEVICE(1);
		private int value = 0;

		VERIFY_CAPTCHA_ACTION(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * 验证密码
	 */
	public static boolean verifyPassword(Context context, final Handler handler, int loginType,
										 final String user_code,
										 String password, final PwVerifyUtil.PwVerify pwVerify) {
		// Both result paths are optional and either may be null. pwVerify receives the parsed
		// response when the server answered 200 with a body, and null otherwise; handler receives
		// VERIFY_PASSWORD_SUCCESS or VERIFY_PASSWORD_FAIL. tenant_code is taken from the value the
		// last login stored.
		RequestParams entity = new RequestParams();
		entity.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

		JSONObject jobj = null;
		try {
			jobj = NewHttpUtil.defaultPost();
			jobj.put("login_type", loginType);
			jobj.put("user_code", user_code);
			jobj.put("password", password);
			jobj.put("tenant_code", SpfUtil.getValue("tenant_code", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String enString = MysoftAesCrypt.encrypt(jobj.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(enString, "utf-8");
		} catch (UnsupportedCharsetException ex) {
		}
		return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/verify-password"), entity, stringEntity, new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (statusCode == 200 && !StringUtils.isNull(responseString)) {
					NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
					if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
						if (pwVerify != null) {
							pwVerify.onResult(true, response);
						}

						if (handler != null) {
							handler.sendEmptyMessage(LoginUtil.VERIFY_PASSWORD_SUCCESS);
						}
					} else {
						if (pwVerify != null) {
							pwVerify.onResult(false, response);
						}

						if (handler != null) {
							handler.sendEmptyMessage(LoginUtil.VERIFY_PASSWORD_FAIL);
						}
					}
				} else {
					if (pwVerify != null) {
						pwVerify.onResult(false, null);
					}

					if (handler != null) {
						handler.sendEmptyMessage(LoginUtil.VERIFY_PASSWORD_FAIL);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				if (pwVerify != null) {
					pwVerify.onResult(false, null);
				}

				if (handler != null) {
					handler.sendEmptyMessage(LoginUtil.VERIFY_PASSWORD_FAIL);
				}
			}
		});
	}

	/**
	 * 验证密码类型
	 *
	 * @return 1 通过账号验证 0 通过手机验证码验证
	 */
	public static int getPwType() {
		// Example: a stored LoginV3Activity gives 0. With nothing stored the default is the
		// account page, so the result is 1.
		String loginPage = (String) SpfUtil
				.getValue("last_login_page", LOGIN_PAGE.ACCOUNT.value());
		return LOGIN_PAGE.ACCOUNT.value().equalsIgnoreCase(loginPage) ? 1 : 0;
	}

	/**
	 * Same test as getPwType, returned as a boolean.
	 */
	public static boolean isAccountLogin() {
		String loginPage = (String) SpfUtil
				.getValue("last_login_page", LOGIN_PAGE.ACCOUNT.value());
		return loginPage.equalsIgnoreCase(LOGIN_PAGE.ACCOUNT.value());
	}

	/**
	 * The values are activity simple names stored under last_login_page. logout, getPwType and
	 * isAccountLogin compare them ignoring case.
	 */
	public enum LOGIN_PAGE {
		ACCOUNT("AccountLoginActivity"), PHONE("LoginV3Activity");
		public String value = "";

		private LOGIN_PAGE(String v) {
			value = v;
		}

		public String value() {
			return value;
		}
	}

	/***
	 *  protected 为 true、often_device 为 false 且 phone 不为空时，表示是 新设备 保护
	 */
	public static boolean isNewDeviceProtected() {
		// Reads the keys parseLoginResponse stores. Example: protected=true, often_device=false
		// and phone non-empty give true; an empty phone gives false whatever the flags are.
		boolean protect = (boolean) SpfUtil.getValue("protected", false);
		boolean often_device = (boolean) SpfUtil.getValue("often_device", false);
		String phone = (String) SpfUtil.getValue("phone", "");
		return protect && !often_device && !TextUtils.isEmpty(phone);
	}

	/**
	 * 把账户信息写入到LastLoginAndMultiUser中，用于多用户切换
	 *
	 */
	public static void writeLastLoginAndMultiUser(String toAddGroupKey) {
		// Marks the last login as successful and clears SHOW_SWITCH_ACTIVITY_KEY before the
		// account is written asynchronously under toAddGroupKey.
		AppProcessControlUtil.setLoginSuccessLast(true);
		SpfUtil.setValue("SHOW_SWITCH_ACTIVITY_KEY", false);
		SwitchAccountUtil.writeMultiUserAsync(toAddGroupKey);
	}

	/**
	 * 验证码登陆，验证码判断逻辑，跳转界面
	 */
	public static void checkLoginReturnValue(Activity activity, LoginParam loginParam, CountryArea countryArea,
											 String userName) {
		// Returns without navigating when activity, loginParam or countryArea is null.
		if (null == activity || null == loginParam || null == countryArea) {
			return;
		}

		// Maps the stored login_type to last_login_page and loginParam.loginType. The account type
		// gives the account page, the phone type gives the phone page, and any other value gives
		// the phone page with the captcha type.
		final int loginType = (int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_ACCOUNT);
		if (loginType == Constant.LOGIN_TYPE_ACCOUNT) {
			SpfUtil.setValue("last_login_page", LoginUtil.LOGIN_PAGE.ACCOUNT.value());
			loginParam.loginType = Constant.LOGIN_TYPE_ACCOUNT;
		} else if (loginType == Constant.LOGIN_TYPE_PHONE) {
			SpfUtil.setValue("last_login_page", LoginUtil.LOGIN_PAGE.PHONE.value());
			loginParam.loginType = Constant.LOGIN_TYPE_PHONE;
		} else {
			SpfUtil.setValue("last_login_page", LoginUtil.LOGIN_PAGE.PHONE.value());
			loginParam.loginType = Constant.LOGIN_TYPE_CAPTCHA;
		}

		final String phone = (String) SpfUtil.getValue("phone", "");
		final boolean isForcedProtected = (boolean) SpfUtil.getValue("forced_protected", false);
		final boolean setTelPassword = (boolean) SpfUtil.getValue("setting_tel_password", false);
		// Three routes: new-device protection, no bound phone with binding not forced, and the
		// ordinary case. Under protection a captcha login goes straight on to main or to password
		// setup; other login types first see a prompt and then a captcha check.
		if (isNewDeviceProtected()) {
			if (loginType == Constant.LOGIN_TYPE_CAPTCHA) {
				// A captcha user who has no phone password yet must set one; can_back false keeps
				// that screen from being skipped, and the phone extra is the area code followed by
				// userName.
				if (setTelPassword) {
					LoginUtil.goToMain(activity, loginParam);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, SetPwActivity.class);
					intent.putExtra("phone", countryArea.getCode() + userName);
					intent.putExtra("can_back", false);
					intent.putExtra("loginParam", loginParam);

					activity.startActivity(intent);
				}
			} else {
				final OneBtnPromptDialog dialog = new OneBtnPromptDialog(activity);
				dialog.setPromptBtnClick(view ->
						{
							dialog.closePromptDialog();
							Intent intent = new Intent(activity, CaploginCaptchaActivity.class);
							intent.putExtra("COUNTRY_AREA", countryArea);
							intent.putExtra("type", Constant.CAPTCHA_VERIFY);
							// The stored phone is passed through CountryAreaUtil.splitPhoneNoCode,
							// while the area itself goes separately as COUNTRY_AREA.
							intent.putExtra("phone", CountryAreaUtil.splitPhoneNoCode(phone));
							intent.putExtra("loginParam", loginParam);
							activity.startActivity(intent);
						}
				);

				dialog.showPromptDialog(R.string.captcha_often_device_tip, TwoBtnPromptDialog.ContentPosition.LEFT);
			}

		} else if (TextUtils.isEmpty(phone) && !isForcedProtected) {
			// Reached when phone is empty and forced_protected is false. An empty phone with
			// forced_protected true takes the final branch instead.
			Intent intent = new Intent(activity, com.zalrevio.mobileplatform.activity.CaploginPhoneActivity.class);
			intent.putExtra("type", Constant.CAPTCHA_BIND);
			intent.putExtra("can_back", false);
			intent.putExtra("loginParam", loginParam);
			activity.startActivity(intent);
		} else {
			// The ordinary case handles captcha logins like the protected branch, and sends every
			// other login type straight to main.
			if (loginType == Constant.LOGIN_TYPE_CAPTCHA) {
				if (setTelPassword) {
					LoginUtil.goToMain(activity, loginParam);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, SetPwActivity.class);
					intent.putExtra("phone", countryArea.getCode() + userName);
					intent.putExtra("can_back", false);
					intent.putExtra("loginParam", loginParam);

					activity.startActivity(intent);
				}
			} else {
				LoginUtil.goToMain(activity, loginParam);
			}
		}
	}

	/**
	 * Writes the upload settings into FileUploadUtil's static fields. upload_engine is always
	 * overwritten and defaults to oss. Each aliconf_oss field replaces the current value only when
	 * non-empty, so missing fields keep earlier values.
	 */
	public static void parseOss(JSONObject userInfoDto) {
		if (null == userInfoDto) {
			return;
		}

		FileUploadUtil.UPLOAD_ENGINE = userInfoDto.optString("upload_engine", "oss");
		JSONObject aliconf_oss = userInfoDto.optJSONObject("aliconf_oss");
		if (aliconf_oss != null) {
			String oss_bucket = aliconf_oss.optString("oss_bucket", "");
			if (!TextUtils.isEmpty(oss_bucket)) {
				FileUploadUtil.OSS_BUCKET = oss_bucket;
			}

			String oss_access_url = aliconf_oss.optString("oss_access_url", "");
			if (!TextUtils.isEmpty(oss_access_url)) {
				FileUploadUtil.OSS_ACCESS_URI = oss_access_url;
			}

			String oss_host = aliconf_oss.optString("oss_host", "");
			if (!TextUtils.isEmpty(oss_host)) {
				if (oss_host.startsWith("http")) {
					FileUploadUtil.OSS_HOST = oss_host;
				} else {
					FileUploadUtil.OSS_HOST = "https://" + oss_host;
				}
			}

			// Both key fields arrive encrypted and are decrypted with MysoftAesCrypt before they
			// are stored.
			String oss_access_key_id = aliconf_oss.optString("oss_access_key_id", "");
			if (!TextUtils.isEmpty(oss_access_key_id)) {
				FileUploadUtil.OSS_ACCESS_KEY_ID = MysoftAesCrypt.decrypt(oss_access_key_id);
			}

			String oss_access_key_secret = aliconf_oss.optString("oss_access_key_secret", "");
			if (!TextUtils.isEmpty(oss_access_key_secret)) {
				FileUploadUtil.OSS_ACCESS_KEY_SECRET = MysoftAesCrypt.decrypt(oss_access_key_secret);
			}
		}
	}
}
