/*
 * Screen with one switch that turns account protection on or off, driven by the SpfUtil flags
 * protected, phone and forced_protected. refreshSwitchBtnBackground derives the drawn state and
 * switchBtnOpen from those flags, and the click listener branches on switchBtnOpen. Turning off
 * needs a confirm dialog and is refused outright while forced_protected is set; turning on first
 * needs a stored phone, otherwise the user is sent to bind one. Requests go through
 * setProtectStatus with mHandler and REQUESTCODE, and handleMessage refreshes the switch on
 * SET_PROTECT_SUCCESS and toasts only for messages whose arg1 is REQUESTCODE.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.CaploginPhoneActivity;
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

public class AccountProtectActivity extends SoftBaseActivity{
    
    /** 开关是否打开 */
    private boolean switchBtnOpen = false;
    private ImageView switchBtn;
    
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_protect);
        // Must follow setContentView, because initView looks up switchBtn in that layout and
        // initSwitchView then uses it.
        initView();
    }
    
    private void initView() {
        initHeadView();
        switchBtn = (ImageView) findViewById(R.id.switchBtn);
        initSwitchView();
    }
    
    private void initHeadView() {
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.mine_account_protect);
    }
    
    private void initSwitchView() {
        // Runs before the listener is attached, so switchBtnOpen already matches the stored flags
        // on the first click.
        refreshSwitchBtnBackground();
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchBtnOpen) {//当前开关为开启状态
                    // While forced_protected is true, turning off is refused: the single-button
                    // dialog only closes itself and no request is sent.
                    if((boolean) SpfUtil.getValue("forced_protected", false)) {
                        final OneBtnPromptDialog mBtnPromptDialog = new OneBtnPromptDialog(AccountProtectActivity.this);
                        mBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBtnPromptDialog.closePromptDialog();
                            }
                        });
                        mBtnPromptDialog.showPromptDialog(R.string.forced_protect_tips, TwoBtnPromptDialog.ContentPosition.LEFT);
                        return;
                    }
                    final TwoBtnPromptDialog mBtnPromptDialog = new TwoBtnPromptDialog(AccountProtectActivity.this);
                    mBtnPromptDialog.setPromptLeftBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtnPromptDialog.closePromptDialog();
                        }
                    });
    
                    mBtnPromptDialog.setPromptRightBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtnPromptDialog.closePromptDialog();
                            
                            // The flag is read again on confirm; since the switch shows open only
                            // when protected is true, this normally requests false.
                            boolean isProtected = (boolean) SpfUtil.getValue("protected", false);
                            setProtectStatus(AccountProtectActivity.this, mHandler, !isProtected, AccountProtectActivity.REQUESTCODE);
                        }
                    });
                    mBtnPromptDialog.showPromptDialog(R.string.protect_close_tip, TwoBtnPromptDialog.ContentPosition.LEFT);
                }
                else {//当前开关为关闭状态
                    String phone = (String) SpfUtil.getValue("phone", "");
                    // Without a stored phone nothing is requested; the phone screen gets this
                    // class's simple name as direction and Constant.CAPTCHA_BIND as type.
                    if(TextUtils.isEmpty(phone)) {
                        Intent phoneIntent = new Intent(AccountProtectActivity.this, CaploginPhoneActivity.class);
                        phoneIntent.putExtra("direction", AccountProtectActivity.class.getSimpleName());
                        phoneIntent.putExtra("type", Constant.CAPTCHA_BIND);
                        startActivity(phoneIntent);
                        return;
                    }
            
                    boolean isNeedOpen = (boolean) SpfUtil.getValue("protected", false);
                    // isNeedOpen holds the current flag, not the target; e.g. protected false
                    // gives a request for true.
                    setProtectStatus(AccountProtectActivity.this, mHandler, !isNeedOpen, AccountProtectActivity.REQUESTCODE);
                }
            }
        });
    }
    
    /**
     * 刷新开关背景 
     */
    private void refreshSwitchBtnBackground() {
        boolean istest = (boolean) SpfUtil.getValue("protected", false);
        String phone = (String) SpfUtil.getValue("phone", "");
        // Open only when protected is true and a phone is stored; protected true with no phone
        // still shows pw_close and leaves switchBtnOpen false, so the next click leads to phone
        // binding.
        if(istest) {
            if(TextUtils.isEmpty(phone)) {
                switchBtn.setBackgroundResource(R.drawable.pw_close);
                switchBtnOpen = false;
            }
            else {
                switchBtn.setBackgroundResource(R.drawable.pw_open);
                switchBtnOpen = true;
            }
        } else {
            switchBtn.setBackgroundResource(R.drawable.pw_close);
            switchBtnOpen = false;
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
        int arg1 = msg.arg1;
        switch (msg.what) {
            // The switch is not refreshed on failure, so it keeps the look it had before the
            // request.
            case SET_PROTECT_FAIL:
                if(arg1 == REQUESTCODE) {
                    ToastUtil.showToastDefault(R.string.protect_modify_status_fail);
                }
                break;
    
            case SET_PROTECT_SUCCESS:
                // The refresh runs for every SET_PROTECT_SUCCESS, whatever arg1 is. The toast below
                // then reads the flag after the change.
                refreshSwitchBtnBackground();
                boolean isProtected = (boolean) SpfUtil.getValue("protected", false);
                if(arg1 == REQUESTCODE) {
                    if(isProtected) {//开启保护成功
                        ToastUtil.showToastDefault(R.string.protect_opened);
                    }
                    else {//关闭保护成功
                        ToastUtil.showToastDefault(R.string.protect_closed);
                    }
                }
                break;
    
            default:
        }
    }
    
    /**
     * 请求码
     */
    private static final int REQUESTCODE = 1;
}
