/*
 * Shows password-entry dialogs and sends password checks, password changes and captcha requests to
 * the server. Both dialog builders read the stored login type from SpfUtil. They keep the confirm
 * button disabled until the typed text is long enough for that type and cut input back to 20
 * characters. On confirm they pass the text to verifyPassword, which picks the stored user name
 * and delegates to LoginUtil, with the outcome reaching the caller through PwVerify. modifyPw,
 * getCaptcha and verifyCaptcha each encrypt a JSON body with MysoftAesCrypt, post it through
 * NewHttpUtil with the access token as a request parameter, and forward the response to an
 * optional callback; getCaptcha also keeps a per-phone, per-day count of successful sends under
 * the key from getCaptchaCacheKey.
 */
package com.zalrevio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.fido.util.FidoSettingUtil;
import com.zalrevio.weizhushou.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PwVerifyUtil {

    /**
     * Builds and shows a password dialog with the caller's title and summary, and returns it
     * already showing. The handler and pwVerify are only passed on to verifyPassword when confirm
     * is tapped. The login type is read once here, so a change to the stored value while the
     * dialog is open does not change the length rule used by the watcher.
     */
    public static AlertDialog showPwVerifyDialog(final SoftBaseActivity context, final Handler handler, String title, String summary, final PwVerify pwVerify) {
        Integer login_type = (Integer) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_PHONE);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its content view is replaced because AlertDialog installs its
        // own layout on first show and would otherwise overwrite this one. Every findViewById
        // below depends on this layout already being in place.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.view_edit_pw_pop_up_window);
        // AlertDialog sets this flag when its own content has no focusable text field, which would
        // keep the soft keyboard from appearing for the password field; clearing it lets the
        // keyboard open.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView textViewTitle = (TextView) alertDialog.findViewById(androidx.media.R.id.title);
        textViewTitle.setText(title);
        TextView summaryText = (TextView) alertDialog.findViewById(R.id.summary);
        summaryText.setText(summary);
        final EditText et_name = (EditText) alertDialog.findViewById(R.id.et_name);

        final TextView textViewCancel = (TextView) alertDialog.findViewById(cn.com.fidolibrary.R.id.btn_cancel);
        final TextView textViewConfirm = (TextView) alertDialog.findViewById(R.id.btn_confirm);
        et_name.setHint(R.string.pw);
        // Confirm starts disabled and greyed out, and only the watcher below can enable it.
        textViewConfirm.setEnabled(false);
        textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.msg_send_button_down));
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone and captcha logins need at least 6 characters, account logins at least 1.
                // For a phone login, 5 typed characters leave confirm disabled and the sixth
                // enables it. Any other login type never enters either branch, so the button keeps
                // its initial disabled state.
                if (login_type == Constant.LOGIN_TYPE_PHONE || login_type == Constant.LOGIN_TYPE_CAPTCHA) {
                    if (et_name.getText().toString().length() >= 6) {
                        textViewConfirm.setEnabled(true);
                        textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.Black));
                    }else{
                        textViewConfirm.setEnabled(false);
                        textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.msg_send_button_down));
                    }
                } else if (login_type == Constant.LOGIN_TYPE_ACCOUNT) {
                    if (et_name.getText().toString().length() >= 1) {
                        textViewConfirm.setEnabled(true);
                        textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.Black));
                    }else{
                        textViewConfirm.setEnabled(false);
                        textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.msg_send_button_down));
                    }
                }
                // Any length over 20 is cut back to 20, as when one character is typed past the
                // limit or a longer text is pasted. The setText call runs this watcher again with
                // 20 characters, which does not match, so it does not loop.
                if (s.length() > 20) {
                    //限制输入字符长度为20
                    et_name.setText(s.toString().substring(0, 20));
                    // setText puts the caret back at the start, so it is moved to the end of the
                    // shortened text so that typing continues where it left off.
                    Selection.setSelection(et_name.getText(), et_name.getText().length());
                    ToastUtil.showToastDefault(R.string.login_pw_very_long);
                }
            }
        });

        textViewCancel.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
        // A false result from verifyPassword only shows the no-network toast; true shows the
        // activity's progress dialog, and the outcome comes later through pwVerify. The dialog is
        // dismissed in both cases, so trying again needs a new dialog.
        textViewConfirm.setOnClickListener(v -> {
            if (!verifyPassword(context, et_name.getText().toString(), handler, pwVerify)) {
                ToastUtil.showToastDefault(R.string.no_net);
            } else {
                context.showProgressDialog();
            }
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Uses the stored erp_user_code as the user name for account logins and the stored phone for
     * every other type. Captcha logins are passed to LoginUtil as phone logins; every other type
     * is passed unchanged. The Boolean from LoginUtil.verifyPassword is returned as is, and both
     * dialogs treat false as having no network.
     */
    public static Boolean verifyPassword(Context context, String modifyPwStr, Handler handler, PwVerify pwVerify) {
        int login_type = (int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_PHONE);
        String username = "";
        if (login_type == Constant.LOGIN_TYPE_ACCOUNT)
            username = (String) SpfUtil.getValue("erp_user_code", "");
        else
            username = (String) SpfUtil.getValue("phone", "");
        return LoginUtil.verifyPassword(context, handler, (login_type == Constant.LOGIN_TYPE_CAPTCHA ? Constant.LOGIN_TYPE_PHONE : login_type), username, modifyPwStr, pwVerify);
    }

    /**
     * Asks for the password only for account logins, or for other logins whose stored
     * setting_tel_password flag is true. In every other case no dialog is built and a FIDO error
     * pop-up with the pw_verify_summary3 text is shown instead. Unlike showPwVerifyDialog, it sets
     * its own title and summary, opens the keyboard when the dialog appears, hides it on either
     * button, and passes no handler, so results arrive only through pwVerify.
     */
    public static void showPwVerifyDialogByLoginWay(final SoftBaseActivity context, final PwVerify pwVerify) {
        int login_type = (int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_PHONE);
        Boolean setting_tel_password = (Boolean) SpfUtil.getValue("setting_tel_password", false);

        if (login_type == Constant.LOGIN_TYPE_ACCOUNT || setting_tel_password) {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            // The keyboard is requested once the dialog is on screen. The window is also set below
            // to keep it visible, so the field is ready for typing without a tap.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    SoftKeyboardUtil.showSoftInput(context);
                }
            });
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.view_edit_pw_pop_up_window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            TextView textViewTitle = (TextView) alertDialog.findViewById(androidx.media.R.id.title);
            textViewTitle.setText(R.string.pw_verify_title);
            TextView summaryText = (TextView) alertDialog.findViewById(R.id.summary);
            summaryText.setVisibility(View.VISIBLE);
            // The summary wording differs between account users and users of the other login
            // types; the layout and the checks below are the same as in showPwVerifyDialog.
            summaryText.setText(login_type == Constant.LOGIN_TYPE_ACCOUNT ? R.string.pw_verify_summary1 : R.string.pw_verify_summary2);
            final EditText et_name = (EditText) alertDialog.findViewById(R.id.et_name);
            final TextView textViewCancel = (TextView) alertDialog.findViewById(cn.com.fidolibrary.R.id.btn_cancel);
            final TextView textViewConfirm = (TextView) alertDialog.findViewById(R.id.btn_confirm);
            et_name.setHint(R.string.pw);
            textViewConfirm.setEnabled(false);
            textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.msg_send_button_down));
            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only account users and users whose setting_tel_password is set reach this
                    // dialog. The 6-character branch therefore serves phone and captcha users who
                    // have a set password, and the 1-character branch serves account users.
                    if (login_type == Constant.LOGIN_TYPE_PHONE || login_type == Constant.LOGIN_TYPE_CAPTCHA) {
                        if (et_name.getText().toString().length() >= 6) {
                            textViewConfirm.setEnabled(true);
                            textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.Black));
                        }else{
                            textViewConfirm.setEnabled(false);
                            textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.msg_send_button_down));
                        }
                    } else if (login_type == Constant.LOGIN_TYPE_ACCOUNT) {
                        if (et_name.getText().toString().length() >= 1) {
                            textViewConfirm.setEnabled(true);
                            textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.Black));
                        }else{
                            textViewConfirm.setEnabled(false);
                            textViewConfirm.setTextColor(ContextCompat.getColor(context, R.color.msg_send_button_down));
                        }
                    }
                    if (s.length() > 20) {
                        //限制输入字符长度为20
                        et_name.setText(s.toString().substring(0, 20));
                        Selection.setSelection(et_name.getText(), et_name.getText().length());
                        ToastUtil.showToastDefault(R.string.login_pw_very_long);
                    }

                }
            });

            textViewCancel.setOnClickListener(v -> {
                SoftKeyboardUtil.hideSoftKeyboard(context);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });
            // The keyboard is hidden first. The verify, toast-or-progress and dismiss steps of
            // showPwVerifyDialog follow, here with a null handler.
            textViewConfirm.setOnClickListener(v -> {
                SoftKeyboardUtil.hideSoftKeyboard(context);
                if (!verifyPassword(context, et_name.getText().toString(), null, pwVerify)) {
                    ToastUtil.showToastDefault(R.string.no_net);
                } else {
                    context.showProgressDialog();
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });
        } else {
            // Reached only for non-account logins whose setting_tel_password is false; no dialog
            // is created and pwVerify is never called.
            FidoSettingUtil.showFidoErrorPop(context, null, 0, context.getString(R.string.pw_verify_summary3));
        }
    }

    /**
     * Sends the new password and the value of LoginUtil.getPwType() in an encrypted JSON body to
     * the set-password endpoint, with the access token as a request parameter. Results go to
     * pwModify only when it is not null. If building or encrypting the body throws, no request is
     * sent and no callback runs.
     */
    public static void modifyPw(Context context, String password, final PwModify pwModify) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token",
                MySoftCommonDataManager.getInstance().getAccessToken());
        try {
            JSONObject param = NewHttpUtil.defaultPost();
            param.put("password", password);
            param.put("password_type", LoginUtil.getPwType());
            String toDecryptString = MysoftAesCrypt.encrypt(param.toString());
            StringEntity stringEntity = new StringEntity(toDecryptString, "utf-8");
            NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/set-password"), requestParams, stringEntity, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (pwModify != null)
                        pwModify.onSuccess(statusCode, headers, responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (pwModify != null)
                        pwModify.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Requests a captcha for the phone, sending the phone and the value from
     * DeviceUtil.getDeviceIdWithMD5 in an encrypted body. The address is built with a flag that is
     * true only when type equals Constant.CAPTCHA_LOGIN. The boolean returned by NewHttpUtil's
     * post is passed back to the caller.
     */
    public static boolean getCaptcha(Context context, int type, String phone, CaptchaGet captchaGet) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token",
                MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity stringEntity = null;
        try {
            JSONObject param = NewHttpUtil.defaultPost(false, false);
            param.put("phone", phone);
            param.put("device_id", DeviceUtil.getDeviceIdWithMD5());
            String toDecryptString = MysoftAesCrypt.encrypt(param.toString());
            stringEntity = new StringEntity(toDecryptString, "utf-8");
        } catch (Exception e) {

        }
        String address = Constant.getV3AddressURL(type == Constant.CAPTCHA_LOGIN, "/api/wzs/get-captcha");
        return NewHttpUtil.getInstance().post(context, address, requestParams, stringEntity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A 200 status with a non-empty body is parsed with
                // NewHttpUtil.preProcessResponse. An error type shows the server message if there
                // is one. An OK type adds one to today's send count for this phone, which defaults
                // to 0, so a second successful send in a day turns a stored 1 into 2. Other
                // statuses and empty bodies change nothing, and the caller's callback runs in
                // every case after this handling.
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    NewHttpUtil.BASE_RESPONSE resp = NewHttpUtil.preProcessResponse(responseString);
                    if (resp.type != NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        if (!StringUtils.isNull(resp.message)) {
                            ToastUtil.showToastDefault(resp.message);
                        }
                    } else {
                        int count = (int) SpfUtil.getValue(getCaptchaCacheKey(phone), 0);
                        SpfUtil.setValue(getCaptchaCacheKey(phone), count + 1);
                    }
                }
                if (captchaGet != null)
                    captchaGet.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure shows the service-unavailable toast before the caller's callback
                // runs.
                ToastUtil.showToastDefault(R.string.login_info_error_service_unavailable);
                if (captchaGet != null)
                    captchaGet.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Builds the counter key from the number after CountryAreaUtil.splitPhoneNoCode, an
     * underscore, and today's date written as year, month and day. Because the date is part of the
     * key, each new day reads a fresh key and its count starts from the default 0.
     */
    public static String getCaptchaCacheKey(String username) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        username = CountryAreaUtil.splitPhoneNoCode(username);
        return username + "_" + date;
    }

    /**
     * Sends the phone, the captcha, the action code and this device's details (device id, model,
     * OS release, push registration id and push channel) in an encrypted body to the
     * verify-captcha endpoint. The response is not parsed here; it is only forwarded to
     * captchaVerify when that is not null. The boolean from NewHttpUtil's post is returned.
     */
    public static boolean verifyCaptcha(Context mContext, String phone, String captcha, int action, CaptchaVerify captchaVerify) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token",
                MySoftCommonDataManager.getInstance().getAccessToken());
        JSONObject param = null;
        try {
            param = NewHttpUtil.defaultPost();
            param.put("phone", phone);
            param.put("captcha", captcha);
            param.put("device_id",
                    DeviceUtil.getDeviceIdWithMD5());
            param.put("device_name", Build.MODEL);
            param.put("os_version", Build.VERSION.RELEASE);
            param.put("device_token", DeviceUtil.getPushRegistrationId(mContext));
            param.put("push_channel", com.zalrevio.common.util.Constants.pushChannel);
            param.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String toDecryptString = MysoftAesCrypt.encrypt(param.toString());
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(toDecryptString, "utf-8");
        } catch (UnsupportedCharsetException e) {
        }
        String address = Constant.getV3AddressURL("/api/wzs/verify-captcha");
        return NewHttpUtil.getInstance().post(mContext, address, requestParams, stringEntity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (captchaVerify != null)
                    captchaVerify.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (captchaVerify != null)
                    captchaVerify.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Callbacks for modifyPw, given the raw status, headers and body.
     */
    public interface PwModify {
        public void onSuccess(int statusCode, Header[] headers, String responseString);

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }

    /**
     * Result callback that verifyPassword hands to LoginUtil.verifyPassword.
     */
    public interface PwVerify {
        public void onResult(boolean success, NewHttpUtil.BASE_RESPONSE resp);
    }

    /**
     * Callbacks for getCaptcha; onSuccess runs after the send count and any error toast have been
     * handled.
     */
    public interface CaptchaGet {
        public void onSuccess(int statusCode, Header[] headers, String responseString);

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }

    /**
     * Callbacks for verifyCaptcha, given the unparsed response.
     */
    public interface CaptchaVerify {
        public void onSuccess(int statusCode, Header[] headers, String responseString);

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }
}
