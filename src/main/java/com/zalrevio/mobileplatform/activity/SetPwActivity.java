/*
 * Runs the screen where a user types a new password twice and submits it. The screen reads the
 * phone, origin, login parameters and back permission from the launching intent, then lays out the
 * header and the submit button according to the origin. A text watcher on each field strips
 * leading spaces, caps the text at 20 characters and shows or hides that field's clear icon. The
 * same watcher enables submit only while both fields hold at least 6 trimmed characters.
 * Submitting checks that the two entries match and then calls PwVerifyUtil.modifyPw. On success
 * the user is either logged out after a dialog or sent to the main screen; on failure a prompt
 * dialog is shown.
 */
package com.zalrevio.mobileplatform.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.util.PwVerifyUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

public class SetPwActivity extends SoftBaseActivity {
    private EditText et_pw; // 新密码
    private EditText et_pw_confirm; // 确认新密码
    private Button button_next; // 下一步
    /**
     * Defaults to "" so the label format in initView never receives null when the intent carries
     * no phone.
     */
    private String phone=""; // 用户输入的手机号
    private String account=""; // 账号名称
    /**
     * Compared with equalsIgnoreCase in initView and onSuccess, so it must never be null;
     * onCreateView passes it through getNoneNullString.
     */
    private String fromWhere = "";
    private ImageView showPw; // 是否显示密码

    /**
     * One flag drives both fields, so the eye icon always shows or hides the new and confirm
     * entries together.
     */
    private boolean isPwShow = false; // 是否显示密码

    private LoginParam loginParam;
    private ImageView btn_pw_clear;
    private ImageView confirm_pw_clear;
    /**
     * Chooses whether the label names the stored account or the phone number, and whether the tip
     * is shown.
     */
    private boolean isAccountLogin =false;
    /**
     * When false, the header back control, the swipe-back gesture and the system back press are
     * all disabled.
     */
    private boolean canBack = true;
    private TextView tip;
    private TextView tv_phone;
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_pw);
        if (getIntent() != null) {
            phone = StringUtils.getNoneNullString(getIntent().getStringExtra("phone"));
            fromWhere = StringUtils.getNoneNullString(getIntent().getStringExtra("from"));
            // The extra may be absent, so the null check below supplies an empty LoginParam;
            // goToMain then always receives a non-null object.
            loginParam = getIntent().getParcelableExtra("loginParam");
            canBack = getIntent().getBooleanExtra("can_back",true);
        }
        if(loginParam==null){
            loginParam = new LoginParam();
        }
        // Read from SpfUtil with an empty default and cast to String; only used for the
        // account-login label.
        account = (String) SpfUtil.getValue("erp_user_code","");
        isAccountLogin = LoginUtil.isAccountLogin();

        initView();
    }

    private void initView() {
        initHead();

        tip = findViewById(R.id.tip);
        tv_phone = findViewById(R.id.tv_phone);
        // Account logins hide the tip and show the account name; phone logins show the tip and the
        // phone number.
        if(isAccountLogin){
            tip.setVisibility(View.GONE);
            tv_phone.setText(getString(R.string.captcha_label_set_pw_account,account));
        }else{
            tip.setVisibility(View.VISIBLE);
            tv_phone.setText(getString(R.string.captcha_label_set_pw_phone,phone));
        }

        btn_pw_clear = (ImageView) findViewById(R.id.phone_number_clear);
        btn_pw_clear.setOnClickListener(myClickListener);
        // Widens the small clear icon's touch area by 15 on every side so it is easier to hit.
        ViewUtil.enlargeClickRect(btn_pw_clear, 15, 15, 15, 15);

        confirm_pw_clear = (ImageView) findViewById(R.id.confirm_pw_clear);
        confirm_pw_clear.setOnClickListener(myClickListener);
        ViewUtil.enlargeClickRect(confirm_pw_clear, 15, 15, 15, 15);

        et_pw = (EditText) findViewById(R.id.et_pw);
        et_pw_confirm = (EditText) findViewById(R.id.et_pw_confirm);
        // While typing, the text watcher toggles the clear icon; this listener covers focus moves,
        // showing the icon only when the field is focused and non-empty.
        et_pw_confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && et_pw_confirm.getText().length()>0){
                    confirm_pw_clear.setVisibility(View.VISIBLE);
                }else{
                    confirm_pw_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && et_pw.getText().length()>0){
                    btn_pw_clear.setVisibility(View.VISIBLE);
                }else{
                    btn_pw_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        button_next = (Button) findViewById(R.id.button_next);
        // From security settings the button reads OK, the back arrow shows and the skip button is
        // hidden. Otherwise the button reads Next and the white skip button stays visible.
        if (fromWhere.equalsIgnoreCase("SecuritySettingActivity")) {
            button_next.setText(R.string.ok);
            setLeftImgVisibility(View.VISIBLE);
            setLeftEnableClick(true);
            setRightOneVisibility(View.GONE);
        }
        else {
            button_next.setText(getResources().getString(R.string.login_btn_next));
            setLeftImgVisibility(View.GONE);
            setLeftEnableClick(false);

            setRightOneVisibility(View.VISIBLE);
            setRightOneTextColor(ContextCompat.getColor(this, R.color.White));
        }

        button_next.setOnClickListener(myClickListener);
        et_pw.addTextChangedListener(new MyEditTextChangeListener(et_pw));
        et_pw_confirm.addTextChangedListener(new MyEditTextChangeListener(et_pw_confirm));
        // Sets the starting enabled state before the user has typed anything.
        enableClick();

        showPw = (ImageView) findViewById(R.id.show_pw);
        // Starts with the closed-eye image to match isPwShow being false.
        showPw.setBackgroundResource(R.drawable.pw_close);
        showPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPwShow == false) {
                    showPw.setBackgroundResource(R.drawable.pw_open);
                    isPwShow = true;
                    setPwVisiable(et_pw,true);
                    setPwVisiable(et_pw_confirm,true);
                }else {
                    showPw.setBackgroundResource(R.drawable.pw_close);
                    isPwShow = false;
                    setPwVisiable(et_pw,false);
                    setPwVisiable(et_pw_confirm,false);
                }
            }
        });

        // Runs after the origin branch above, so canBack has the final say over whether the header
        // back control is clickable and visible.
        setLeftEnableClick(canBack);
        setLeftLayoutVisibility(canBack?View.VISIBLE:View.GONE);
        getSwipeBackLayout().setEnableGesture(canBack);
    }

    /**
     * 密码是否可见
     * @param mEditText
     * @param isVisiable
     */
    private void setPwVisiable(EditText mEditText, boolean isVisiable) {
        if(isVisiable) {
            mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end of the text after the transformation method is swapped.
        Selection.setSelection(mEditText.getText(), mEditText.getText().length());
    }

    /**
     * 判断button是否enable
     */
    private void enableClick() {
        // Both trimmed lengths must be at least 6. For example, "abc123" with "abc12" leaves the
        // button disabled, and "  abc  " counts as 3.
        if (et_pw.getText().toString().trim().length() >= 6 && et_pw_confirm.getText().toString().trim().length() >= 6) {
            button_next.setEnabled(true);
        } else {
            button_next.setEnabled(false);
        }

    }
    /**
     * 設置titile
     */
    private void initHead() {
        visibleHeadView();
        // Hides the back control by default; initView later changes this depending on the origin
        // and canBack.
        setLeftEnableClick(false);
        setLeftImgVisibility(View.GONE);

        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.captcha_reset_pw_title);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtils.dip2px(10);
        setLeftLableLayoutParams(lp);

        setRightOneVisibility(View.VISIBLE);
        setRightOneTextColor(ContextCompat.getColor(getBaseContext(), R.color.White));
        setRightTwoVisibility(View.GONE);

        setRightOneBackground(R.drawable.shape_head_right_one_btn);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(DensityUtils.dip2px(60),DensityUtils.dip2px(30));
        lp1.gravity = Gravity.CENTER;
        setRightOneLayoutParams(lp1);
        setRightOneContent(R.string.set_pw_next);

        // The right header button skips setting a password and goes straight to the main screen
        // with the current loginParam.
        getHeadView().getRightOneBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtil.goToMain(SetPwActivity.this, loginParam);
            }
        });
    }

    /**
     * ok 键触发
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both clear icons and the submit button, dispatching on the
            // clicked view's id.
            switch (v.getId()) {
                case R.id.phone_number_clear:
                    et_pw.setText(""); //清除输入的密码
                    break;
                case R.id.confirm_pw_clear:
                    et_pw_confirm.setText("");//清除输入的确认密码
                    break;
                case R.id.button_next:

                    // Sends the raw text of the first field; the watcher has already removed
                    // leading spaces.
                    setPasswordRequest(et_pw.getText().toString());

                    break;
                default:
                    break;
            }
        }
    };

    private void setPasswordRequest(String password){
        // An exact, case-sensitive comparison. On a mismatch a toast is shown and no request is
        // sent.
        if (!password.equals(et_pw_confirm.getText().toString())) { // 密码不一致
            ToastUtil.showToastDefault(R.string.set_pw_input_check);
            return ;
        }

        // 密码修改接口
        PwVerifyUtil.modifyPw(SetPwActivity.this, password,new PwVerifyUtil.PwModify() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Acts only on status 200 with a non-empty body.
                if (statusCode== HttpStatus.SC_OK && !StringUtils.isNull(responseString)) {
                    LogUtil.i(this.getClass(),"responseString="+responseString);
                    // preProcessResponse turns the body into a type and an optional message;
                    // HTTP_ERROR_OK means the password was changed.
                    NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
                    if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // From security settings, a non-cancelable dialog is shown whose only
                        // button logs the user out. The return keeps goToMain from also running.
                        if (fromWhere.equalsIgnoreCase("SecuritySettingActivity")) {
                            final OneBtnPromptDialog oneBtnPromptDialog = new OneBtnPromptDialog(SetPwActivity.this);
                            oneBtnPromptDialog.setCancelable(false);
                            oneBtnPromptDialog.setPromptBtnText(R.string.ok);
                            oneBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    oneBtnPromptDialog.closePromptDialog();
                                    LoginUtil.logout(SetPwActivity.this);
                                }
                            });
                            oneBtnPromptDialog.showPromptDialog(R.string.modify_pw_exit_login);
                            return;
                        }
                        LoginUtil.goToMain(SetPwActivity.this,loginParam); // 进入主页面
                        return;
                    }

                    // For a server-side error, the server's message is shown, or a generic
                    // "service unavailable" text when the message is empty.
                    if (StringUtils.isNull(response.message)) {
                        ToastUtil.showToastDefault(R.string.login_info_error_service_unavailable);
                    }
                    else {
                        ToastUtil.showToastDefault(response.message);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.i(getClass(),"statusCode="+statusCode);
                // Timeouts are recognised by the throwable's cause. Other failures show the status
                // code in non-production builds and a generic message in production.
                if (throwable.getCause() instanceof ConnectTimeoutException || throwable.getCause() instanceof SocketTimeoutException) {
                    LoginUtil.showPromptDialog(SetPwActivity.this, R.string.login_info_error_timeout);
                } else if (Constants.PRODUCT_MODE.PRODUCT != Constants.productMode) {
                    LoginUtil.showPromptDialog(SetPwActivity.this, getString(R.string.login_info_error_service_unavailable_debug,statusCode));
                } else {
                    LoginUtil.showPromptDialog(SetPwActivity.this, R.string.login_info_error_service_unavailable);
                }

            }
        });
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

    }

    /**
     * Each instance watches one EditText, and the field's id picks which branch of
     * afterTextChanged runs.
     */
    class MyEditTextChangeListener implements TextWatcher {

        private EditText mEditText;

        public MyEditTextChangeListener(EditText mEditText) {
            super();
            this.mEditText = mEditText;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (mEditText.getId()) {
                case R.id.et_pw:
                    // Replacing the text fires afterTextChanged again with the trimmed value. For
                    // example, " abc" becomes "abc"; trim also drops trailing whitespace in that
                    // case.
                    if (s.toString().startsWith(" ")) {
                        et_pw.setText(s.toString().trim());
                    }
                    enableClick();
                    //密码长度超过20位，截取前20位
                    if (s.length() > 20) {
                        et_pw.setText(s.toString().substring(0, 20));
                        Selection.setSelection(et_pw.getText(), et_pw.getText().length());
                        ToastUtil.showToastDefault(R.string.login_pw_very_long);
                    }
                    // The icon changes only on a transition: it appears when text goes from empty
                    // to non-empty and hides when the field is emptied.
                    if (btn_pw_clear!=null&& btn_pw_clear.getVisibility() == View.INVISIBLE && s.length() > 0) {
                        btn_pw_clear.setVisibility(View.VISIBLE);
                    } else if (btn_pw_clear!=null&& btn_pw_clear.getVisibility() == View.VISIBLE && s.length() == 0) {
                        btn_pw_clear.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.et_pw_confirm:
                    if (s.toString().startsWith(" ")) {
                        et_pw_confirm.setText(s.toString().trim());
                    }
                    enableClick();
                    //密码长度超过20位，截取前20位
                    if (s.length() > 20) {
                        et_pw_confirm.setText(s.toString().substring(0, 20));
                        Selection.setSelection(et_pw_confirm.getText(), et_pw_confirm.getText().length());
                        ToastUtil.showToastDefault(R.string.login_pw_very_long);
                    }
                    if (confirm_pw_clear!=null&& confirm_pw_clear.getVisibility() == View.INVISIBLE && s.length() > 0) {
                        confirm_pw_clear.setVisibility(View.VISIBLE);
                    } else if (confirm_pw_clear!=null&& confirm_pw_clear.getVisibility() == View.VISIBLE && s.length() == 0) {
                        confirm_pw_clear.setVisibility(View.INVISIBLE);
                    }
                    break;

            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // With canBack false, the back press is swallowed and the screen stays open.
        if(!canBack){
            return;
        }
        super.onBackPressedSupport();
    }
}
