/*
 * Shows the bound protection phone number and lets the user change or remove the binding. Changing
 * opens CaploginPhoneActivity in bind mode; unbinding runs from a drop-down menu on the header's
 * right button. If the stored forced_protected flag is set, only a tip appears. Otherwise a
 * confirm dialog starts SettingV3HttpService.unBindPhone with mHandler, and handleMessage then
 * clears the stored phone and finishes on UNBIND_PHONE_SUCCESS, or shows an error prompt on
 * UNBIND_PHONE_FAIL.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.UserInfoUtil;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

/**
 * 绑定手机号码页面
 */
public class PhoneBindActivity extends SoftBaseActivity {

    private TextView phone_bind_tip;// 已经绑定提示
    private Button change_bind;//更换绑定


    private PopupWindow dropMenu;
    private View popView;

    /**
     * 解绑手机号成功
     */
    public static final int UNBIND_PHONE_SUCCESS = 369;

    /**
     * 解绑手机号失败
     */
    public static final int UNBIND_PHONE_FAIL = 370;

    /**
     * Handles the result codes delivered to this activity's handler, the one passed to the unbind
     * request below.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Clears the stored protection flag and phone before refreshing user info and
            // notifying red-dot listeners, so those refreshes see the unbound state; the activity
            // then closes.
            case UNBIND_PHONE_SUCCESS:
                //更新保护手机号
                SpfUtil.setValue("protected", false);
                SpfUtil.setValue("phone", "");
                UserInfoUtil.updateUserInfo();
                RedDotUtil.getInstance().notifyUIChange();

                finish();
                break;
            case UNBIND_PHONE_FAIL:
                // The failure message carries the server response in msg.obj; a null response
                // shows no prompt, and an empty message falls back to the generic unbind-failed
                // text.
                NewHttpUtil.BASE_RESPONSE baseResponse = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                if (baseResponse != null) {
                    if (!StringUtils.isNull(baseResponse.message)) {
                        showErrOnePrompt(baseResponse.message);
                    } else {
                        showErrOnePrompt(getString(R.string.phone_bind_unbind_fail));
                    }
                }
                break;
        }
    }

    /**
     * Creates a new dialog for every error because OneBtnPromptDialog cannot be shown again after
     * it is closed.
     */
    private void showErrOnePrompt(String resultMsg) {
        final OneBtnPromptDialog mBtnPromptDialog = new OneBtnPromptDialog(PhoneBindActivity.this);
        mBtnPromptDialog.setPromptBtnText(R.string.ok);
        mBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPromptDialog.closePromptDialog();
            }
        });
        mBtnPromptDialog.showPromptDialog(resultMsg);
    }


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_bind);
        initView();
    }

    private void initView() {
        initHeadView();

        phone_bind_tip = (TextView) findViewById(R.id.phone_bind_tip);
        // Formats the stored phone number into the tip string; an unset value gives an empty
        // string rather than null.
        phone_bind_tip.setText(getResources().getString(R.string.protect_phone_bind_tip, (String) SpfUtil.getValue("phone", "")));

        change_bind = (Button) findViewById(R.id.change_bind);
        // Sends the caller's name as "direction" and CAPTCHA_BIND as "type" so the captcha page
        // knows it is binding a phone for this page.
        change_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneBindActivity.this, CaploginPhoneActivity.class);
                intent.putExtra("direction", "PhoneBindActivity");
                intent.putExtra("type", Constant.CAPTCHA_BIND);
                startActivity(intent);
            }
        });

    }

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.phone_bind_phone_bind);//手机绑定
        setRightOneVisibility(View.VISIBLE);
        setRightTwoVisibility(View.GONE);
        setRightOneBackground(R.drawable.btn_contact_detail);
        setRightOneLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDropMenu();
            }
        });
    }


    /**
     * The popup view and PopupWindow are created on the first call and reused afterwards;
     * background and outside-touch settings are applied again on every call. The unbind click
     * listener is bound only when the menu is hidden, just before it is shown.
     */
    private void toggleDropMenu() {
        if (popView == null) {
            popView = LayoutInflater.from(PhoneBindActivity.this).inflate(R.layout.view_phone_bind_drop_menu, null);
        }
        if (dropMenu == null) {
            dropMenu = new PopupWindow(popView, DensityUtils.dip2px(230), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        dropMenu.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_contact_detail_drop_menu));
        dropMenu.setOutsideTouchable(true);

        if (!dropMenu.isShowing()) {
            TextView phoneDetailTV = (TextView) popView.findViewById(R.id.drop_menu_tv);
            phoneDetailTV.setText(R.string.phone_bind_unbind);
            phoneDetailTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dropMenu != null && dropMenu.isShowing()) {
                        dropMenu.dismiss();
                    }
                    // When forced protection is stored as true, unbinding is refused and only a
                    // left-aligned tip is shown; otherwise the user is asked to confirm.
                    boolean isNeedChange = (Boolean) SpfUtil.getValue("forced_protected", false);
                    if (isNeedChange) {
                        final OneBtnPromptDialog mBtnPromptDialog = new OneBtnPromptDialog(PhoneBindActivity.this);
                        mBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBtnPromptDialog.closePromptDialog();
                            }
                        });
                        mBtnPromptDialog.showPromptDialog(R.string.forced_protect_tips, TwoBtnPromptDialog.ContentPosition.LEFT);
                    } else {
                        //解除绑定
                        showTwoBtnUnBindPhonePrompt();
                    }
                }
            });
        }
        if (dropMenu.isShowing()) {
            dropMenu.dismiss();
        } else {
            // Offsets the 230dp-wide menu by screen width minus its width; for example, with a
            // 1080px screen and 230dp converting to 690px, the x offset is 390px.
            dropMenu.showAsDropDown(mHeadView, DensityUtils.screenWidth - DensityUtils.dip2px(230), DensityUtils.dip2px(-0.7f));
        }
    }


    /**
     * 解除绑定手机
     */
    private void showTwoBtnUnBindPhonePrompt() {

        // Left button cancels and right button confirms; both close the dialog first.
        final TwoBtnPromptDialog mBtnPromptDialog = new TwoBtnPromptDialog(this);
        mBtnPromptDialog.setPromptLeftBtnText(R.string.cancel);
        mBtnPromptDialog.setPromptRightBtnText(R.string.ok);
        mBtnPromptDialog.setPromptLeftBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPromptDialog.closePromptDialog();
            }
        });

        mBtnPromptDialog.setPromptRightBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent; a false return from unBindPhone is
                // shown as a no-network toast, and the result otherwise arrives later through
                // mHandler.
                mBtnPromptDialog.closePromptDialog();
                //解除绑定手机
                if (!SettingV3HttpService.unBindPhone(PhoneBindActivity.this, mHandler))
                    ToastUtil.showToastDefault(R.string.no_net);
            }
        });
        mBtnPromptDialog.showPromptDialog(R.string.phone_bind_unbind_prompt);
    }

}
