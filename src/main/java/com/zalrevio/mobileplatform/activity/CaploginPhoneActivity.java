/*
 * Collects a phone number for captcha login or phone binding, formats it as it is typed, and asks
 * the server to check it before moving on to CaploginCaptchaActivity. onCreateView first reads the
 * intent extras into fields (direction, type, transferPhone, transferCountryArea, loginParam,
 * canBack), then builds the header and the input views. The selected country area drives both the
 * blank formatting and the minimum digit count that enables the next button. A new pick comes back
 * through onActivityResult and reformats the current text. Back handling depends on canBack and on
 * a forced-protection case that logs out instead of finishing.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.MyExtendsKt;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.CountryArea;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.mobileplatform.mine.entity.LoginPageMode;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CaploginPhoneActivity extends SoftBaseActivity{
    private EditText etPhone = null;
    private TextView tips;
    private View divider;
    private TextView bind_tip;
    private ImageView phone_number_clear;
    private Button button_to_do;
    private TextView countryCodeView;
    private final String TAG = CaploginPhoneActivity.class.getSimpleName();
    private String direction = "";
    private int type = -1;
    /**
     * Read once from SpfUtil when the activity is constructed, defaulting to false; later changes
     * to the stored value are not seen by this instance.
     */
    private boolean forcedProtected = (boolean) SpfUtil.getValue("forced_protected", false);
    private TextView titleLabel;
    private String transferPhone = "";
    private CountryArea transferCountryArea;
    /**
     * Forwarded unchanged to the captcha screen and to LoginUtil.goToMain; initData guarantees it
     * is non-null afterwards.
     */
    private LoginParam loginParam;
    /**
     * Gates the header back button, the swipe-back gesture and onLeftButtonClick together.
     */
    private boolean canBack = true;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_caplogin_phone);
        // initData must run first because inithead and initView read type, direction, loginParam
        // and transferCountryArea.
        initData();
        inithead();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            direction = StringUtils.getNoneNullString(intent.getStringExtra("direction"));
            // Without a "type" extra the screen behaves as captcha login.
            type = intent.getIntExtra("type", Constant.CAPTCHA_LOGIN);
            transferPhone = intent.getStringExtra("phone");
            transferCountryArea = intent.getParcelableExtra("COUNTRY_AREA");
            loginParam = intent.getParcelableExtra("loginParam");
            canBack = intent.getBooleanExtra("can_back", true);
        }
        if (loginParam == null) {
            loginParam = new LoginParam();
        }
        // Normalises a null or empty phone to "", so initView always has a string to put in the
        // field.
        if(TextUtils.isEmpty(transferPhone)){
            transferPhone = "";
        }
        // Fallback country area so initView can call getCode without a null check.
        if (transferCountryArea == null) {
            transferCountryArea = CountryAreaUtil.defaultCountryArea(getBaseContext());
        }
    }

    public void inithead() {
        setLeftLayoutVisibility(View.VISIBLE);
        visibleHeadView();
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText("");
        titleLabel = findViewById(R.id.titleLabel);
        if(type == Constant.CAPTCHA_BIND){
            titleLabel.setText(R.string.captcha_bind_phone);
        } else {
            titleLabel.setText(R.string.captcha_login_phone_title);
        }
        setRightOneVisibility(View.VISIBLE);
        setRightOneTextColor(ContextCompat.getColor(getBaseContext(), R.color.bg_login_normal));
        mHeadView.getRightOneBtn().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        setRightTwoVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        DensityUtils.dip2px(30f));
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        setRightOneLayoutParams(layoutParams);
        setRightOneContent(R.string.captcha_next);
        getHeadView().getRightOneBtn().setOnClickListener(v -> {
            SoftKeyboardUtil.hideSoftKeyboard(CaploginPhoneActivity.this);
            showBindPhonePrompt();
        });
        // The right-hand "next" button is hidden in login mode, under forced protection, or when
        // coming from any of the three named screens; it is shown only when none of these hold.
        if ((type == Constant.CAPTCHA_LOGIN) || forcedProtected || (direction.equalsIgnoreCase("AccountProtectActivity") || direction.equalsIgnoreCase("SecuritySettingActivity") || direction.equalsIgnoreCase("PhoneBindActivity"))) {
            setRightOneVisibility(View.GONE);
        } else {
            setRightOneVisibility(View.VISIBLE);
        }
    }

    private void showBindPhonePrompt() {
        OneBtnPromptDialog oneBtnPromptDialog = new OneBtnPromptDialog(this);
        oneBtnPromptDialog.setPromptBtnText(R.string.captcha_know);
        oneBtnPromptDialog.setPromptBtnClick(v -> {
            oneBtnPromptDialog.closePromptDialog();
            // After the user acknowledges the prompt, the flow skips binding and goes straight to
            // the main screen with the same loginParam.
            LoginUtil.goToMain(CaploginPhoneActivity.this, loginParam);
        });
        oneBtnPromptDialog.showPromptDialog(R.string.captcha_bind_prompt);
    }

    private void initView() {
        divider = findViewById(R.id.divider);
        button_to_do = findViewById(R.id.button_to_do);
        button_to_do.setOnClickListener(clickListener);
        phone_number_clear = findViewById(R.id.phone_number_clear);
        ViewUtil.enlargeClickRect(phone_number_clear, 15, 15, 15, 15);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.setOnFocusChangeListener(new MyOnFocusChangeListener(etPhone));
        phone_number_clear.setOnClickListener(v -> etPhone.setText(""));
        // In switch-account mode with a fixed phone, the field is locked and filled with the
        // number without its code, and the clear icon is hidden. No text watcher is attached, so
        // button state comes only from enableClickBtnNext and setCountryCodeView.
        if(loginParam.loginPageMode == LoginPageMode.SWITCH_ACCOUNT.ordinal() && !TextUtils.isEmpty(loginParam.unableEditPhone)){
            etPhone.setEnabled(false);
            etPhone.setFocusableInTouchMode(false);
            etPhone.setFocusable(false);
            etPhone.setText(CountryAreaUtil.splitPhoneNoCode(loginParam.unableEditPhone));
            phone_number_clear.setVisibility(View.GONE);
        } else {
        etPhone.addTextChangedListener(new TextWatcher() {
            private String beforeString;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before the edit is kept so afterTextChanged can tell a deletion from an
                // insertion.
                beforeString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank formatting is skipped in the two test user modes; the button and
                // clear-icon updates below still run.
                if(Constants.USER_MODE.AUTO_TEST != Constants.userMode && Constants.USER_MODE.TESTIN != Constants.userMode){
                    boolean deleteFlag = false;
                    // a blank was deleted: the cursor has to move one more step back
                    if (s.toString().length() < beforeString.length() && beforeString.charAt(etPhone.getSelectionStart()) == ' ') {
                        deleteFlag = true;
                    }
                    int location = etPhone.getSelectionEnd();
                    String after = CountryAreaUtil.formatPhoneWithBlank(s.toString(), transferCountryArea);
                    // The watcher is removed before setText so its own change does not re-enter
                    // afterTextChanged; it is re-added at the end of this block.
                    etPhone.removeTextChangedListener(this);
                    etPhone.setText(after);
                    // StringUtils.getSelection maps the old cursor position from the raw text onto
                    // the reformatted text.
                    int selection = StringUtils.getSelection(s.toString(), after, location);
                    LogUtil.i(TAG, "befor:" + s.toString() + " after:" + after + " location=" + location + " selection:" + selection);
                    if (deleteFlag) {
                        selection--;
                    }
                    // An out-of-range selection is not applied, which leaves the cursor where
                    // setText put it.
                    if(selection >= 0 && selection <= after.length()){
                        etPhone.setSelection(selection);
                    }
                    etPhone.addTextChangedListener(this);
                }
                // The button is enabled once the digit count without blanks reaches the country's
                // max length. Example: max length 11 and "138 1234 5678" gives 11 digits, so it is
                // enabled. With a null country the threshold is 0, so any text, even empty,
                // enables it.
                if (etPhone.getText().toString().replaceAll(" ", "").length() >= (transferCountryArea == null ? 0 : transferCountryArea.getMaxLength())) {
                    button_to_do.setEnabled(true);
                } else {
                    button_to_do.setEnabled(false);
                }
                // The clear icon appears when text appears and hides when the field empties. An
                // icon that is GONE is never changed here.
                if ((etPhone.getText().toString().length() > 0) && (phone_number_clear.getVisibility() == View.INVISIBLE)) {
                    phone_number_clear.setVisibility(View.VISIBLE);
                } else if (etPhone.getText().toString().length() == 0) {
                    phone_number_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        etPhone.requestFocus();//默认选中手机号输入框
        // setText fires the watcher just attached, so the passed-in phone is formatted and the
        // button state is computed.
        etPhone.setText(transferPhone);
        // The keyboard is requested 500 ms later, after focus has been requested.
        etPhone.postDelayed(() -> SoftKeyboardUtil.showSoftInput(CaploginPhoneActivity.this), 500);
        }
        // This disables the button only for empty input and enables it only at full length. A
        // non-empty but shorter number leaves the current state unchanged.
        enableClickBtnNext();
        tips = (TextView) findViewById(R.id.tips);
        String tipsStr = getResources().getString(R.string.captcha_login_captcha_btn_tips);
        // The tips string resource is interpreted as HTML markup.
        tips.setText(Html.fromHtml(tipsStr));
        divider.setVisibility(View.VISIBLE);
        bind_tip = findViewById(R.id.bind_tip);
        if(type == Constant.CAPTCHA_BIND){
            bind_tip.setVisibility(View.VISIBLE);
        } else {
            bind_tip.setVisibility(View.GONE);
        }
        countryCodeView = findViewById(R.id.countryCodeView);
        // The country code picker is locked under the same condition as the phone field.
        if(loginParam.loginPageMode == LoginPageMode.SWITCH_ACCOUNT.ordinal() && !TextUtils.isEmpty(loginParam.unableEditPhone)){
            countryCodeView.setEnabled(false);
        } else {
        countryCodeView.setEnabled(true);
        }
        // Shows the code and also reformats any text already in the field for this country.
        setCountryCodeView(transferCountryArea.getCode());
        countryCodeView.setOnClickListener(v -> CountryAreaUtil.startCountryAreaActivity(CaploginPhoneActivity.this));
        setLeftEnableClick(canBack);//可以左滑或点击返回键
        setLeftLayoutVisibility(canBack ? View.VISIBLE : View.GONE);//显示返回键
        getSwipeBackLayout().setEnableGesture(canBack);//可以左滑
        // In the forced-protection bind case, swipe-back stays off even when canBack is true, so
        // leaving goes through onLeftButtonClick and its logout.
        if (isForcedProtectedAndBackToLogout()) {
            getSwipeBackLayout().setEnableGesture(false);//强制则不可以左滑
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK with request code GET_COUNTRY_AREA_CODE is read as a country-area pick.
        // Missing data or a missing extra can leave transferCountryArea null; the length checks
        // treat null as threshold 0.
        if (Activity.RESULT_OK == resultCode && CountryAreaUtil.GET_COUNTRY_AREA_CODE == requestCode) {
            if (data != null) {
                transferCountryArea = data.getParcelableExtra("COUNTRY_AREA");
            }
            // The code view is updated only when a country area actually came back.
            if (transferCountryArea != null) {
                setCountryCodeView(transferCountryArea.getCode());
            }
        }
    }

    private void setCountryCodeView(String code) {
        countryCodeView.setText(code);
        // Reformats the current text for the new country. If the watcher is attached, this setText
        // also re-runs the button check; the cursor is then moved to the end.
        String format = CountryAreaUtil.formatPhoneWithBlank(etPhone.getText().toString(), transferCountryArea);
        etPhone.setText(format);
        etPhone.setSelection(format.length());
    }

    private void enableClickBtnNext() {
        if (StringUtils.isNull(etPhone.getText().toString().replaceAll(" ", ""))) {
            button_to_do.setEnabled(false);
        } else {
            // A null country area gives threshold 0, so any non-empty text enables the button.
            if(etPhone.getText().toString().replaceAll(" ", "").length() >= (transferCountryArea == null ? 0 : transferCountryArea.getMaxLength())){
                button_to_do.setEnabled(true);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_to_do:
                    SoftKeyboardUtil.hideSoftKeyboard(CaploginPhoneActivity.this);
                    toCheckPhoneRequest();
                    break;
            }
        }
    };

    private void toCheckPhoneRequest() {
        // The value checked is the country code followed by the digits with blanks removed, for
        // example code C and "138 1234 5678" give C + "13812345678". A false return means the post
        // was not sent, so a no-network toast is shown instead of the progress dialog.
        if (!checkPhoneRequest(transferCountryArea.getCode() + etPhone.getText().toString().replaceAll(" ", ""))) {
            ToastUtil.showToastDefault(R.string.no_net);
        } else {
            showProgressDialog();
        }
    }

    @Override
    public void onBottomOkCallBack() {
        // A bottom-dialog OK re-runs the same phone check.
        toCheckPhoneRequest();
    }

    /**
     * 校验手机号
     */
    private boolean checkPhoneRequest(String phone) {
        RequestParams params = new RequestParams();
        // The access token travels as a request parameter, separate from the encrypted body.
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity stringEntity = null;
        try {
            // The base JSON from defaultPost is built with a flag that is true only for binding.
            // Phone and type are added, and then the whole body is AES-encrypted and sent as a
            // UTF-8 entity.
            JSONObject jsonObject = NewHttpUtil.defaultPost(true, type == Constant.CAPTCHA_BIND);
            jsonObject.put("phone", phone);
            jsonObject.put("type", type);
            String bodyStr = jsonObject.toString();
            bodyStr = MysoftAesCrypt.encrypt(bodyStr);
            stringEntity = new StringEntity(bodyStr, "utf-8");
        } catch (Exception exception) {
            stringEntity = null;
        }
        // The endpoint base is chosen by whether the type is captcha login. The returned boolean
        // tells the caller whether to show the progress dialog.
        boolean result = NewHttpUtil.getInstance().post(this, Constant.getV3AddressURL((type == Constant.CAPTCHA_LOGIN), "/api/wzs/check-phone"), params, stringEntity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String responseStr) {
                hideProgressDialog();
                // A non-200 status or an empty body only hides the dialog; the user gets no
                // message.
                if (paramInt == 200 && !StringUtils.isNull(responseStr)) {
                    LogUtil.i(TAG, responseStr);
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseStr);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        Intent intent = new Intent(CaploginPhoneActivity.this, CaploginCaptchaActivity.class);
                        // The phone passed on has no country code; the country area travels
                        // separately under "COUNTRY_AREA".
                        intent.putExtra("phone", etPhone.getText().toString().replaceAll(" ", ""));
                        intent.putExtra("type", type);
                        if (!TextUtils.isEmpty(direction)) {
                            intent.putExtra("direction", direction);
                        }
                        intent.putExtra("COUNTRY_AREA", transferCountryArea);
                        intent.putExtra("loginParam", loginParam);
                        startActivity(intent);
                    } else {
                        // A server error without a message is silently ignored.
                        if (!StringUtils.isNull(baseResponse.message)) {
                            ToastUtil.showToastDefault(baseResponse.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int paramInt, Header[] paramArrayOfHeader,
                                  String responseStr, Throwable throwable) {
                hideProgressDialog();
                LogUtil.i(getClass(), "statusCode=" + paramInt);
                // A connection refusal to the host gets the network-permission toast; every other
                // failure gets the service-unavailable toast.
                if (throwable instanceof HttpHostConnectException) {
                    MyExtendsKt.showToast(R.string.no_network_permission);
                } else {
                    ToastUtil.showToastDefault(R.string.login_info_error_service_unavailable);
                }
            }
        });
        return result;
    }

    /**
     * Keeps the clear icon and the divider under the phone field in step with its focus.
     */
    class MyOnFocusChangeListener implements View.OnFocusChangeListener{
        private EditText mEditText;

        public MyOnFocusChangeListener(EditText _editText){
            mEditText = _editText;
        }

        //焦点监听事件
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (mEditText == null)
                return;
            switch(mEditText.getId()){
                case R.id.et_phone:
                    // The clear icon hides on focus loss and reappears on focus gain only when the
                    // field has text.
                    if (phone_number_clear != null && phone_number_clear.getVisibility() == View.VISIBLE && !hasFocus) {
                        phone_number_clear.setVisibility(View.INVISIBLE);
                    } else if (phone_number_clear != null && phone_number_clear.getVisibility() == View.INVISIBLE && hasFocus && mEditText.getText().length() > 0) {
                        phone_number_clear.setVisibility(View.VISIBLE);
                    }
                    if (hasFocus)
                        divider.setVisibility(View.VISIBLE);
                    else
                        divider.setVisibility(View.INVISIBLE);
                    break;

                default:
                    return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void handleMessage(Message msg) {
        // No messages are expected here; they are only logged.
        LogUtil.i(getClass(), "handleMessage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onLeftButtonClick() {
        // With canBack false, both the header button and system back (via onBackPressedSupport) do
        // nothing.
        if (!canBack) {
            return;
        }
        if (isForcedProtectedAndBackToLogout()) {
            LoginUtil.logout(this);
        } else {
            finish();
        }
    }

    /**
     * True only when binding, forced protection is on, AppProcessControlUtil.isLoginSuccessLast()
     * returns true, and the caller is not PhoneBindActivity; in that case leaving logs out instead
     * of finishing.
     */
    private boolean isForcedProtectedAndBackToLogout() {
        if (type == Constant.CAPTCHA_BIND
                && forcedProtected
                && AppProcessControlUtil.isLoginSuccessLast()
                && !direction.equalsIgnoreCase("PhoneBindActivity")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressedSupport() {
        onLeftButtonClick();
    }
}
