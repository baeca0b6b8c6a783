/*
 * Screen where the user enters a four-digit SMS code sent to a phone number with a country area
 * code. The same code is used for one of three flows chosen by the intent's "type": binding the
 * phone to the account, verifying the device, or logging in. onCreate reads the intent, builds the
 * views and immediately requests a code, unless the per-phone request count stored in preferences
 * has reached MAX_CAPTCHA_TIMES. Network results come back through the base activity's handler to
 * handleMessage, which routes on the message code to navigation or an error dialog. A 30-second
 * CountDownTimer switches between the countdown label and the resend link.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.UserInfoUtil;
import com.zalrevio.mobileplatform.CountryArea;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.mine.AccountSecurityActivity;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.util.PwVerifyUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MyClickableSpan;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CaploginCaptchaActivity extends SoftBaseActivity {
    private EditText etCaptcha = null;
    private TextView tv_phone1, tv_phone2, tv_phone3, tv_phone4, tv_retry, tv_timer;
    private Button button_to_do;
    private LoginUtil loginUtil;
    // 接收前一个页面传递过来的手机号
    private String phoneString;
    private CountryArea countryArea;
    private LoginParam loginParam;
    /**
     * Handler message codes for the bind request's result; they share handleMessage with the
     * LoginUtil codes, so they must not equal those values.
     */
    private static final int BIND_PHONE_SUCCESS = 353, BIND_PHONE_FAIL = 354;
    private final String TAG = "CaploginCaptchaActivity";
    private TimeCount timeCount;
    /**
     * 30 000 ms countdown before the resend link comes back, ticking once per second.
     */
    private final int timer_count = 1000 * 30;
    public static final int MAX_CAPTCHA_TIMES = 10; //可获取验证码的最大次数
    private String direction = "";//从哪里跳转过来
    /**
     * Stays -1 only when there is no intent; initData otherwise falls back to
     * Constant.CAPTCHA_LOGIN.
     */
    private int type = -1;//验证码的类型

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // Order matters here: initView reads countryArea and phoneString filled by initData, and
        // the request below uses timeCount and tv_retry created in initView.
        setContentView(R.layout.layout_caplogin_captcha);
        initData();
        inithead();
        initView();
        // The stored per-phone request count defaults to 0 when no value exists. In AUTO_TEST user
        // mode the limit is ignored. Otherwise, 10 or more stops any further request.
        int cur = (int) SpfUtil.getValue(PwVerifyUtil.getCaptchaCacheKey(countryArea.getCode() +
                phoneString), 0);
        if (cur >= MAX_CAPTCHA_TIMES && !Constants.USER_MODE.AUTO_TEST.equals(Constants.userMode)) {
            ToastUtil.showToastDefault(getString(R.string.captcha_login_captcha_counts_limit));
        } else if (getCaptchaRequest(countryArea.getCode() + phoneString)) {
            timeCount.start();
        } else {
            // When the request could not be sent, the resend link is shown straight away so the
            // user can try again without waiting for a countdown.
            ToastUtil.showToastDefault(getString(R.string.captcha_login_captcha_network_unavailable));
            tv_retry.setVisibility(View.VISIBLE);
            tv_timer.setVisibility(View.GONE);
        }

    }

    /**
     * Sets up the shared header through the base activity: a visible left area with an empty
     * label, plus a divider.
     */
    public void inithead() {
        setDividerVisibility(View.VISIBLE);
        setLeftLayoutVisibility(View.VISIBLE);
        visibleHeadView();
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText("");
    }

    private void initView() {
        // The full number is the area code followed by the local number, and this same
        // concatenation is used for every request on this screen.
        String phone = countryArea.getCode() + phoneString;
        String label_captcha = this.getResources().getString(R.string.captcha_login_captcha_tips);
        SpannableString spannableString = new SpannableString(label_captcha + phone);
        ForegroundColorSpan colorSpan_black = new ForegroundColorSpan(
                Color.parseColor("#FF888888"));
        // Two colour spans split the text at the tip's length. With a 12-character tip, grey
        // covers 0–12 and the login colour covers 12 to the end, which is the phone number.
        spannableString.setSpan(colorSpan_black, 0, label_captcha.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.bg_login_normal));
        spannableString.setSpan(colorSpan, label_captcha.length(), spannableString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView label = (TextView) findViewById(R.id.label_phone_tips);
        label.setText(spannableString);
        findViewById(R.id.layout_captcha).setOnClickListener(clickListener);
        tv_retry = (TextView) findViewById(R.id.tv_retry);
        initRetryLabel();
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_phone1 = (TextView) findViewById(R.id.tv_phone1);
        tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
        tv_phone3 = (TextView) findViewById(R.id.tv_phone3);
        tv_phone4 = (TextView) findViewById(R.id.tv_phone4);
        etCaptcha = (EditText) findViewById(R.id.et_captcha);
        etCaptcha.setFocusable(true);
        etCaptcha.setFocusableInTouchMode(true);
        etCaptcha.requestFocus();
        // The keyboard is asked for 500 ms after the field requests focus, not right away.
        etCaptcha.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtil.showSoftInput(CaploginCaptchaActivity.this);
            }

        }, 500);
        // Created here and not in onCreateView, because both onCreateView and the resend link call
        // start() on this instance.
        timeCount = new TimeCount(timer_count, 1000);
        etCaptcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching exactly four trimmed characters enables the button and submits at once,
                // so the user never has to tap. Any other length disables the button.
                if (etCaptcha.getText().toString().trim().length() == 4) {
                    button_to_do.setEnabled(true);
                    dealCaptcha();
                } else {
                    button_to_do.setEnabled(false);
                }
                // Runs on every edit, including clears, so the four display boxes always mirror
                // the input.
                refreshCaptchaLabel(etCaptcha.getText().toString());
            }
        });
        // Assigned after the watcher is registered. This works because the watcher reads
        // button_to_do only when the text later changes.
        button_to_do = (Button) findViewById(R.id.button_to_do);
        button_to_do.setOnClickListener(clickListener);
        enableClickBtnNext();
    }

    private void initRetryLabel() {
        String reget = getString(R.string.captcha_resend_msg);
        SpannableString spannableString = new SpannableString(reget);
        // The label reads "not received" text, then the clickable resend span, then trailing text.
        // LinkMovementMethod is required for the span's click to fire, and the transparent
        // highlight hides the tap flash.
        MyClickableSpan forgetThisSpan = new MyClickableSpan(reget, this);
        tv_retry.setClickable(true);
        tv_retry.setHighlightColor(ContextCompat.getColor(getBaseContext(), android.R.color.transparent));
        forgetThisSpan.setInterface(new MyClickableSpan.MySpanInterface() {
            @Override
            public void onClick() {
                // Applies the same limit and AUTO_TEST rule as onCreateView. On a failed send,
                // however, it shows only a toast and does not toggle the retry and timer views.
                int cur = (int) SpfUtil.getValue(PwVerifyUtil.getCaptchaCacheKey(countryArea.getCode() +
                        phoneString), 0);
                if (cur >= MAX_CAPTCHA_TIMES && !Constants.USER_MODE.AUTO_TEST.equals(Constants.userMode)) {
                    ToastUtil.showToastDefault(getString(R.string.captcha_login_captcha_counts_limit));
                } else if (getCaptchaRequest(countryArea.getCode() + phoneString)) {
                    timeCount.start();
                } else {
                    ToastUtil.showToastDefault(getString(R.string.captcha_login_captcha_network_unavailable));
                }
            }

            @Override
            public int getColor() {
                return ContextCompat.getColor(getBaseContext(), R.color.captcha_text_blue);
            }
        });
        spannableString.setSpan(forgetThisSpan, 0, reget.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_retry.setText(R.string.captcha_not_receive);
        tv_retry.append(spannableString);
        tv_retry.append(getString(R.string.captcha_get));
        tv_retry.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void refreshCaptchaLabel(String captcha) {
        // Each box shows one position, 0 to 3, of the typed code as returned by
        // StringUtils.indexOf.
        tv_phone1.setText(StringUtils.indexOf(captcha, 0));
        tv_phone2.setText(StringUtils.indexOf(captcha, 1));
        tv_phone3.setText(StringUtils.indexOf(captcha, 2));
        tv_phone4.setText(StringUtils.indexOf(captcha, 3));
    }

    private void enableClickBtnNext() {
        // Empty input disables the button and four characters enable it. Lengths 1 to 3 leave the
        // current state unchanged.
        if (TextUtils.isEmpty(etCaptcha.getText().toString().trim())) {
            button_to_do.setEnabled(false);
        } else if (etCaptcha.getText().toString().trim().length() == 4) {
            button_to_do.setEnabled(true);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneString = intent.getStringExtra("phone");
            direction = StringUtils.getNoneNullString(intent.getStringExtra("direction"));
            type = intent.getIntExtra("type", Constant.CAPTCHA_LOGIN);
            countryArea = intent.getParcelableExtra("COUNTRY_AREA");
            loginParam = intent.getParcelableExtra("loginParam");
        }

        // Defaults replace a missing loginParam or countryArea so later code can read them without
        // null checks. phoneString has no such fallback.
        if (loginParam == null) {
            loginParam = new LoginParam();
        }
        if (countryArea == null) {
            countryArea = CountryAreaUtil.defaultCountryArea(getBaseContext());
        }
    }

    private void dealCaptcha() {
        SoftKeyboardUtil.hideSoftKeyboard(this);
        // Branches on type: a bind posts to the bind endpoint and a verify checks the code for a
        // frequent-device action. Every other type logs in with the code.
        if (type == Constant.CAPTCHA_BIND) {
            if (!doBind()) {
                ToastUtil.showToastDefault(R.string.no_net);
            } else {
                showProgressDialog();
            }
        } else if (type == Constant.CAPTCHA_VERIFY) {
            // A false return means the request was not sent. In that case a no-network toast is
            // shown and no progress dialog opens.
            if (!LoginUtil.verifyCaptcha(this, mHandler, countryArea.getCode() + phoneString,
                    etCaptcha.getText().toString(), LoginUtil.VERIFY_CAPTCHA_ACTION.OFTEN_DEVICE.value())) {
                ToastUtil.showToastDefault(R.string.no_net);
            } else {
                showProgressDialog();
            }
        } else {
            // For login, the typed code is stored encrypted in loginParam.userPw before the
            // request, so later screens that receive loginParam carry it.
            loginParam.userPw = MysoftAesCrypt.encrypt(etCaptcha.getText().toString());
            // No progress dialog is opened in this branch; isShowDialog=true leaves showing one to
            // LoginUtil.
            if (!doLogin("", true)) {
                ToastUtil.showToastDefault(R.string.no_net);
            }
        }
    }


    private Boolean doLogin(String tenancyCode, Boolean isShowDialog) {
        // Created lazily once and reused, so onDestroy and handleMessage can close the same login
        // dialog.
        if (loginUtil == null) {
            LogUtil.i(getClass(), "new LoginUtil(this)........");
            loginUtil = new LoginUtil(this);
        }
        // Sends the full phone, the raw typed code, the given tenancy code and the captcha login
        // type. Results arrive on mHandler as LOGIN_SUCCESS or LOGIN_FAIL.
        return loginUtil.Login(countryArea.getCode() + phoneString, etCaptcha.getText().toString(),
                tenancyCode, Constant.LOGIN_TYPE_CAPTCHA, mHandler, isShowDialog, loginParam.toAddGroupKey);
    }

    /**
     * 绑定接口
     */
    private boolean doBind() {
        RequestParams params = new RequestParams();
        // The access token travels as a request parameter. The phone and code go in a JSON body
        // that is encrypted as a whole and sent as a UTF-8 string entity.
        params.put("access_token", MySoftCommonDataManager.getInstance()
                .getAccessToken());

        JSONObject jo = null;
        try {
            jo = NewHttpUtil.defaultPost();

            jo.put("phone", countryArea.getCode() + phoneString);//付加区号
            jo.put("password", etCaptcha.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = MysoftAesCrypt.encrypt(jo.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(content, "utf-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return NewHttpUtil.getInstance().post(this,
                Constant.getV3AddressURL("/api/wzs/bind-phone"), params, entity,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // Only a 200 status with a non-empty body is parsed. Anything else,
                        // including transport failure below, reports BIND_PHONE_FAIL with a
                        // freshly built BASE_RESPONSE.
                        if (statusCode == 200
                                && !StringUtils.isNull(responseString)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil
                                    .preProcessResponse(responseString);
                            String TAG = "CaploginCaptchaActivity";
                            LogUtil.i(TAG, "responseString=" + responseString);
                            // On success the local phone value is saved and user info refreshed
                            // before the success message is posted. handleMessage then writes the
                            // phone again and also sets the "protected" flag.
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                // 绑定成功后设置本地缓存
                                SpfUtil.setValue("phone",
                                        countryArea.getCode() + phoneString);
                                UserInfoUtil.updateUserInfo();
                                mHandler.sendEmptyMessage(BIND_PHONE_SUCCESS);
                            } else {
                                onFailed(mHandler, BIND_PHONE_FAIL, base_response);
                            }
                        } else {
                            onFailed(mHandler, BIND_PHONE_FAIL,
                                    new NewHttpUtil.BASE_RESPONSE());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        onFailed(mHandler, BIND_PHONE_FAIL,
                                new NewHttpUtil.BASE_RESPONSE());
                    }
                });
    }

    private void onFailed(Handler handler, int what,
                          NewHttpUtil.BASE_RESPONSE base_response) {
        // The response object is attached as msg.obj, so handleMessage can read its message and
        // code.
        handler.sendMessage(handler.obtainMessage(what, base_response));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shared by the submit button and the captcha area. Tapping the area puts focus back on the
     * input and reopens the keyboard.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_to_do:
                    dealCaptcha();
                    break;
                case R.id.layout_captcha:
                    etCaptcha.requestFocus();
                    SoftKeyboardUtil.showSoftInput(CaploginCaptchaActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.i(getClass(), "handleMessage");
        // Runs for every message, so any result closes the progress dialog opened by dealCaptcha.
        hideProgressDialog();
        switch (msg.what) {
            case BIND_PHONE_SUCCESS:
                SpfUtil.setValue("protected", true);
                SpfUtil.setValue("phone", countryArea.getCode() + phoneString);
                //绑定手机号成功后跳转
                if (direction.equalsIgnoreCase("AccountProtectActivity") || direction.equalsIgnoreCase("SecuritySettingActivity")
                        || direction.equalsIgnoreCase("PhoneBindActivity") || direction.equalsIgnoreCase("back")) {
                    RedDotUtil.getInstance().setBaseOnProtectFlag(false);
                    RedDotUtil.getInstance().notifyUIChange();
                    Intent intent;
                    // Goes back to the stored activity's class only when direction is "back" and
                    // one is recorded; otherwise it opens AccountSecurityActivity. CLEAR_TOP with
                    // SINGLE_TOP reuses an existing instance of the target and removes the screens
                    // above it, rather than stacking a new copy.
                    if (direction.equalsIgnoreCase("back") && MySoftDataManager.getInstance().forcedProtectBackActivity != null) {
                        intent = new Intent(this, MySoftDataManager.getInstance().forcedProtectBackActivity.getClass());
                    } else {
                        intent = new Intent(this, AccountSecurityActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("loginParam", loginParam);
                    startActivity(intent);
                } else {
                    LoginUtil.goToMain(this, loginParam);
                }
                break;
            case BIND_PHONE_FAIL:
                NewHttpUtil.BASE_RESPONSE response = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                // A failure with no message, such as the empty response built for a non-200 or
                // transport error, shows nothing.
                if (response != null && !StringUtils.isNull(response.message)) {
                    showPromptDialog(response.message);
                }
                break;
            case LoginUtil.LOGIN_SUCCESS:
                LogUtil.i(getClass(), "成功登录");
                if (loginUtil != null) {
                    loginUtil.closeLoginDialog();
                }
                AnalysisUtil.eventTriggered("20000_00_03",
                        AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                LoginUtil.checkLoginReturnValue(this, loginParam, countryArea, phoneString);
                break;
            case LoginUtil.LOGIN_FAIL:
                if (loginUtil != null) {
                    loginUtil.closeLoginDialog();
                }
                NewHttpUtil.BASE_RESPONSE base_response = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                // The code -5 branch is reached only when the message is also non-empty. Every
                // other code with a message shows it in a dialog.
                if (base_response != null && !StringUtils.isNull(base_response.message)) {
                    // 需要输入公司代码
                    if (base_response.code == -5) {
                        goToEntCode(countryArea.getCode() + phoneString, etCaptcha.getText().toString());
                    } else {
                        showPromptDialog(base_response.message);
                    }
                }
                break;
            case LoginUtil.VERIFY_CAPTCHA_SUCCESS:
                // A verified device is treated as logged in: the last login and user list are
                // written before going to the main screen.
                LoginUtil.writeLastLoginAndMultiUser(loginParam.toAddGroupKey);
                LoginUtil.goToMain(this, loginParam);
                break;
            case LoginUtil.VERIFY_CAPTCHA_FAIL:
                String message = getString(R.string.captcha_verify_fail);
                // The default failure text is replaced by the server's message whenever msg.obj is
                // a BASE_RESPONSE, even if that message is empty.
                if (msg.obj != null && msg.obj instanceof NewHttpUtil.BASE_RESPONSE) {
                    message = ((NewHttpUtil.BASE_RESPONSE) msg.obj).message;
                }
                showPromptDialog(message);
                break;
            default:
                break;
        }
    }

    private void goToEntCode(String phone, String pw) {
        Intent intent = new Intent(this, EnterprisesCodeActivity.class);
        // The phone is passed with its area code split off and the CountryArea sent separately,
        // matching how this screen receives them. The typed code goes as "pw".
        intent.putExtra("phone", CountryAreaUtil.splitPhoneNoCode(phone));
        intent.putExtra("COUNTRY_AREA", countryArea);
        intent.putExtra("login_type", Constant.LOGIN_TYPE_CAPTCHA);
        intent.putExtra("pw", pw);
        intent.putExtra("loginParam", loginParam);
        startActivity(intent);
    }

    private void showPromptDialog(String message) {
        // No dialog is created once the activity is finishing.
        if (!this.isFinishing()) {
            final OneBtnPromptDialog oneBtnPromptDialog = new OneBtnPromptDialog(this);
            oneBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    oneBtnPromptDialog.closePromptDialog();
                    // Clearing the text fires the watcher, which disables the button and empties
                    // the four boxes, so the user can type a fresh code.
                    etCaptcha.setText("");
                    etCaptcha.requestFocus();
                    etCaptcha.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftKeyboardUtil.showSoftInput(CaploginCaptchaActivity.this);
                        }
                    }, 500);
                }
            });
            oneBtnPromptDialog.showPromptDialog(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the login dialog and cancels the timer, so neither a dialog nor an
        // onTick/onFinish callback outlives the activity's views.
        if (loginUtil != null) {
            loginUtil.closeLoginDialog();
            loginUtil = null;
            LogUtil.i(getClass(), "loginUtil=null");
        }
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * Switches between the two labels: each tick hides the resend link and shows the remaining
     * seconds, and onFinish does the reverse.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_retry.setVisibility(View.VISIBLE);
            tv_timer.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_retry.setVisibility(View.GONE);
            tv_timer.setVisibility(View.VISIBLE);
            // Whole seconds come from integer division: 29 500 ms left shows 29.
            tv_timer.setText(getString(R.string.captcha_login_captcha_timer, millisUntilFinished / 1000));
        }
    }

    private boolean getCaptchaRequest(String phone) {
        // The success and failure callbacks are empty, so the server's answer has no effect on the
        // screen. The return value says only whether the request was sent.
        return PwVerifyUtil.getCaptcha(this, type, phone, new PwVerifyUtil.CaptchaGet() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

}
