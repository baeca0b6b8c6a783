/*
 * Shows the account and security settings screen as a list of menu rows and sends each tap to the
 * matching screen. initData fills one shared list of MineMenuItem rows. It runs again on resume
 * and whenever the red-dot content observer fires, and after each run the adapter is told to
 * redraw. iBindViewlistener fills each row's labels from values read through SpfUtil, RedDotUtil
 * and FidoSettingUtil, and it sets the row's click routing. A separate old-password dialog passes
 * the typed text to LoginUtil with mHandler, and handleMessage counts the failures. The observer
 * is registered in initView and unregistered in onDestroy.
 */
package com.zalrevio.mobileplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.activity.CaploginPhoneActivity;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.activity.ModifyPwActivity;
import com.zalrevio.mobileplatform.activity.ModifyPwWay;
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog;
import com.zalrevio.mobileplatform.activity.PhoneBindActivity;
import com.zalrevio.mobileplatform.activity.RedDotObserver;
import com.zalrevio.mobileplatform.activity.SetPwActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.activity.VerifyWayActivity;
import com.zalrevio.mobileplatform.base.SimpleTextWatcher;
import com.zalrevio.mobileplatform.fido.activity.FidoSettingActivity;
import com.zalrevio.mobileplatform.fido.entity.StatusTag;
import com.zalrevio.mobileplatform.fido.entity.UserVerify;
import com.zalrevio.mobileplatform.fido.util.FidoSettingUtil;
import com.zalrevio.mobileplatform.mine.activity.AccountProtectActivity;
import com.zalrevio.mobileplatform.mine.activity.DeviceManageActivity;
import com.zalrevio.mobileplatform.mine.activity.GesturePwLockActivity;
import com.zalrevio.mobileplatform.mine.adapter.AccountSecurityAdapter;
import com.zalrevio.mobileplatform.mine.entity.MineMenuItem;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.PwVerifyUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class AccountSecurityActivity extends SoftBaseActivity {
    public static final String TAG = "SecuritySettingActivity";
    private ListView listView;
    /**
     * Created in initView over the items list; initData later refills that same list object, so
     * the adapter always sees the current rows.
     */
    private AccountSecurityAdapter adapter = null;
    private ArrayList<MineMenuItem> items = null;
    /**
     * The old-password dialog; each call to showPwPopWindow replaces it, and onDestroy dismisses
     * it if it is still showing.
     */
    private AlertDialog editPwPopupWindow;
    /**
     * Number of failed password checks in a row; success and onStop both reset it to 0, and
     * handleMessage uses it to pick the failure message.
     */
    private int inputPwError = 0;
    /**
     * Refreshed on every initData run and read later by the row binder, the click routing and the
     * password dialog.
     */
    private boolean isAccountLogin = false; // 是否账号登录

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_common_setting);
        // initData runs before initView, and initView then gives the adapter a new empty list, so
        // rows appear only after initData runs again, for example from onResume.
        initHead();
        initData();
        initView();
    }

    public void initHead() {
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.mine_account);
    }

    private void initView() {
        items = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView_setting);
        adapter = new AccountSecurityAdapter(this, items);
        adapter.setIbinderViewListener(iBindViewlistener);
        listView.setAdapter(adapter);
        // When the red-dot content changes, the observer rebuilds the rows and refreshes the
        // adapter, so protection status and dots follow changes made elsewhere.
        mDotObserver = new RedDotObserver(mHandler, () -> {
            initData();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
        // Passing true also delivers changes made on URIs below MINE_RED_DOT_CHANGED.
        getContentResolver().registerContentObserver(ContentUrl.MINE_RED_DOT_CHANGED, true, mDotObserver);
    }

    private void initData() {
        // Clears and refills the list in place rather than replacing it, because the adapter holds
        // this exact list. TOP/BOTTOM pairs form grouped cards, and DIVIDER rows carry -1 and a
        // null target.
        isAccountLogin = LoginUtil.isAccountLogin();
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        //添加 账号保护（顶部）
        items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.TOP.value(), R.string.security_account_protect, false, AccountProtectActivity.class));
        items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.BOTTOM.value(), R.string.device_login_device_manage, false, DeviceManageActivity.class));
        //添加分割线
        items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.DIVIDER.value(), -1, false, null));
        // Account login shows the account row, the password row and a phone-binding row. Other
        // logins show the login phone and the password, with no binding row.
        if (isAccountLogin) {
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.TOP.value(), R.string.account_login_account, false, null));
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.BOTTOM.value(), R.string.mine_login_pw, false, SetPwActivity.class));
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.DIVIDER.value(), -1, false, null));
            //查看手机是否已绑定
            String phone = (String) SpfUtil.getValue("phone", "");
            // With no stored phone, for example "", the row opens CaploginPhoneActivity to bind
            // one; otherwise it opens PhoneBindActivity.
            Class targetClass = TextUtils.isEmpty(phone) ? CaploginPhoneActivity.class : PhoneBindActivity.class;
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.SINGLE.value(), R.string.security_phone, false, targetClass));
        } else {
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.TOP.value(), R.string.security_login_phone, false, null));
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.BOTTOM.value(), R.string.mine_login_pw, false, SetPwActivity.class));
        }
        //添加分割线
        items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.DIVIDER.value(), -1, false, null));
        //添加 安全密码
        items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.SINGLE.value(), R.string.mine_security_pw, false, GesturePwLockActivity.class));

        // 添加FIDO
        if(GrayUtil.hasGray("FIDO")){
            //添加分割线
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.DIVIDER.value(), -1, false, null));
            // The FIDO row and its divider are added only when GrayUtil reports the "FIDO" flag.
            items.add(new MineMenuItem(AccountSecurityAdapter.ItemType.SINGLE.value(), R.string.mine_fido_setting, false, FidoSettingActivity.class));
        }

    }

    /**
     * Rows are recycled, so both anchors are set on each call. With the arrow, right_label sits
     * left of expandImage; without it, the label aligns to the parent's right edge, and the
     * opposite rule is removed so the two never conflict.
     */
    private void setExpandImageVisibility(AccountSecurityAdapter.Holder holder, boolean canExpand) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.right_label.getLayoutParams();
        if (canExpand) {
            holder.expandImage.setVisibility(View.VISIBLE);
            removeRule(layoutParams, RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, holder.expandImage.getId());
        } else {
            holder.expandImage.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            removeRule(layoutParams, RelativeLayout.LEFT_OF);
        }
        // Setting the params back makes the view lay out again with the changed rules.
        holder.right_label.setLayoutParams(layoutParams);
    }

    private void removeRule(RelativeLayout.LayoutParams layoutParams, int verb) {
        layoutParams.removeRule(verb);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows because the login type, stored phone or flags may have changed on
        // other screens.
        initData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still open so its window is not left attached to a destroyed
        // activity.
        if (editPwPopupWindow != null && editPwPopupWindow.isShowing()) {
            editPwPopupWindow.dismiss();
        }
        // Unregisters the observer added in initView and clears the field, so later changes no
        // longer call into this activity.
        if (mDotObserver != null) {
            getContentResolver().unregisterContentObserver(mDotObserver);
            mDotObserver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPwPopWindow() {
        // Only one password dialog exists at a time: any open one is closed before a new one is
        // built.
        if (editPwPopupWindow != null && editPwPopupWindow.isShowing()) {
            editPwPopupWindow.dismiss();
        }
        editPwPopupWindow = new AlertDialog.Builder(this).create();
        // show() comes before setContentView and the findViewById calls because the custom layout
        // is put into the dialog window after it is shown.
        editPwPopupWindow.show();
        Window window = editPwPopupWindow.getWindow();
        window.setContentView(R.layout.view_edit_pw_pop_up_window);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside the
        // custom AlertDialog content.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView titleTextView = (TextView) editPwPopupWindow.findViewById(androidx.media.R.id.title);
        titleTextView.setText(R.string.security_original_pw_tip);
        TextView summary = (TextView) editPwPopupWindow.findViewById(R.id.summary);
        summary.setVisibility(View.VISIBLE);
        if (isAccountLogin) {
            summary.setText(R.string.security_forget_account_pw);
        }
        final EditText pre_pw = (EditText) editPwPopupWindow.findViewById(R.id.et_name);
        final TextView btnCancel = (TextView) editPwPopupWindow.findViewById(cn.com.fidolibrary.R.id.btn_cancel);
        final TextView btn_confirm = (TextView) editPwPopupWindow.findViewById(R.id.btn_confirm);

        pre_pw.setHint(R.string.security_original_pw);
        // Confirm starts disabled and greyed out, and the watcher enables it once at least one
        // character is typed.
        btn_confirm.setEnabled(false);
        btn_confirm.setTextColor(ContextCompat.getColor(this.getBaseContext(), R.color.msg_send_button_down));
        pre_pw.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (pre_pw.getText().toString().length() >= 1) {
                    btn_confirm.setEnabled(true);
                    btn_confirm.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.Black));
                } else {
                    btn_confirm.setEnabled(false);
                    btn_confirm.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.msg_send_button_down));
                }
                //密码长度超过21位密码为：线上线下密码最大长度20位
                if (s != null) {
                    // Any length over 20 is trimmed to the first 20 characters, e.g.
                    // typing a 21st character leaves 20. setText fires this watcher again with
                    // length 20, so it does not loop. The cursor is moved back to the end because
                    // setText would otherwise reset it.
                    if (s.length() > 20) {
                        pre_pw.setText(s.toString().substring(0, 20));
                        Selection.setSelection(pre_pw.getText(), pre_pw.getText().length());
                        ToastUtil.showToastDefault(R.string.login_pw_very_long);
                    }
                }
            }
        });
        btnCancel.setOnClickListener(view -> {
            if (editPwPopupWindow != null && editPwPopupWindow.isShowing()) {
                editPwPopupWindow.dismiss();
            }
        });
        // On a false return from verifyPassword, a no-network toast is shown. Otherwise a progress
        // dialog stays up until handleMessage hides it. The input dialog closes in both cases.
        btn_confirm.setOnClickListener(view -> {
            if (!verifyPassword(pre_pw.getText().toString())) {
                ToastUtil.showToastDefault(R.string.no_net);
            } else {
                showProgressDialog();
            }
            if (editPwPopupWindow != null && editPwPopupWindow.isShowing()) {
                editPwPopupWindow.dismiss();
            }
        });
    }

    /**
     * 校验密码
     */
    private Boolean verifyPassword(String modifyPwStr) {
        // The account comes from erp_user_code for account login and from the stored phone for all
        // other types.
        Integer loginType = (Integer) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_PHONE); // 当前登录类型
        String account = "";
        if (loginType == Constant.LOGIN_TYPE_ACCOUNT) {
            account = (String) SpfUtil.getValue("erp_user_code", "");
        } else {
            account = (String) SpfUtil.getValue("phone", "");
        }
        // Captcha login is checked as phone login. For example, LOGIN_TYPE_CAPTCHA with the stored
        // phone is passed on as LOGIN_TYPE_PHONE with that phone.
        loginType = loginType == Constant.LOGIN_TYPE_CAPTCHA ? Constant.LOGIN_TYPE_PHONE : loginType;
        // mHandler is passed in, and handleMessage handles the VERIFY_PASSWORD_SUCCESS and
        // VERIFY_PASSWORD_FAIL codes.
        return LoginUtil.verifyPassword(this, mHandler, loginType, account, modifyPwStr, null);
    }

    /**
     * 跳转到设置密码页面
     */
    private void goToSetPassword() {
        Intent intent = new Intent();
        intent.setClass(this, SetPwActivity.class);
        // Forwards the stored phone and a "from" tag so SetPwActivity can tell where it was opened
        // from.
        intent.putExtra("phone", (String) SpfUtil.getValue("phone", ""));
        intent.putExtra("from", "SecuritySettingActivity");
        startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        // Hides the progress dialog first, whatever the message code, so it never stays up after a
        // result.
        hideProgressDialog();
        switch (msg.what) {
            case LoginUtil.VERIFY_PASSWORD_SUCCESS:// 校验密码成功
                inputPwError = 0;
                LogUtil.i(getClass(), "成功登录");
                goToSetPassword();
                break;
            case LoginUtil.VERIFY_PASSWORD_FAIL:// 校验密码失败
                // The dialog's button reopens the password input. Failures 1 to 3 show the generic
                // error. From the 4th on, for example when inputPwError is 4, it shows the
                // forgot-account tip for account login and the too-many-errors text otherwise.
                inputPwError++;
                final OneBtnPromptDialog dialog = new OneBtnPromptDialog(this);
                dialog.setPromptBtnClick(view -> {
                    dialog.closePromptDialog();
                    showPwPopWindow();
                });
                if (inputPwError <= 3) {
                    dialog.showPromptDialog(R.string.security_pw_error, TwoBtnPromptDialog.ContentPosition.LEFT);
                } else {
                    if (isAccountLogin) {
                        dialog.showPromptDialog(R.string.security_forget_account_pw, TwoBtnPromptDialog.ContentPosition.LEFT);
                    } else {
                        dialog.showPromptDialog(R.string.security_pw_error_too_much, TwoBtnPromptDialog.ContentPosition.LEFT);
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen restarts the failure count, so the stronger message appears again
        // only after more than 3 new failures.
        inputPwError = 0;
    }

    /**
     * Binds one recycled row. It skips positions outside the list, resets the shared views, then
     * fills them by matching the row's string resource id.
     */
    private AccountSecurityAdapter.IbinderViewListener<MineMenuItem> iBindViewlistener = (position, view, adapter, holder, items) -> {
        if (!ListUtil.isNotOutOfBounds(items, position)) {
            return;
        }
        final MineMenuItem item = items.get(position);
        int type = item.getType();
        //当类型为分割线或摘要时不处理
        if (type != AccountSecurityAdapter.ItemType.DIVIDER.value() && type != AccountSecurityAdapter.ItemType.SUMMARY.value()) {
            // Clears the red dot, the right image, the label and the arrow state left by the
            // previous row, and the branches below then set only what their row needs.
            holder.left_label.setText(item.getStrRscId());
            holder.redDot.setVisibility(View.GONE);
            ViewUtil.setBackground(holder.right_img,null);
            holder.right_img.setVisibility(View.GONE);
            holder.right_label.setText("");
            setExpandImageVisibility(holder, true);
        }

        if (item.getStrRscId() == R.string.security_account_protect) {
            holder.right_img.setVisibility(View.VISIBLE);
            // The icon and label show whether account protection is on, and the red dot is
            // controlled separately by isShowOpenProtectDot.
            if (RedDotUtil.getInstance().isOpenAccountProtect()) {
                holder.right_img.setBackgroundResource(R.drawable.icon_protect);
                holder.right_label.setText(R.string.security_protected);
            } else {
                holder.right_img.setBackgroundResource(R.drawable.icon_no_protect);
                holder.right_label.setText(R.string.security_no_protect);
            }
            if (RedDotUtil.getInstance().isShowOpenProtectDot()) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }
        } else if (item.getStrRscId() == R.string.account_login_account) {
            // The login account and login phone rows only display values: they have no arrow, and
            // their target is null, so tapping does nothing.
            setExpandImageVisibility(holder, false);
            String userCode = (String) SpfUtil.getValue("erp_user_code", "");
            holder.right_label.setText(userCode);
        } else if (item.getStrRscId() == R.string.security_login_phone) {
            setExpandImageVisibility(holder, false);
            String phone = (String) SpfUtil.getValue("phone", "");
            holder.right_label.setText(phone);
        } else if (item.getStrRscId() == R.string.security_phone) {
            String phone = (String) SpfUtil.getValue("phone", "");
            // An empty stored phone shows the not-bound text instead of a blank label.
            if (TextUtils.isEmpty(phone)) {
                holder.right_label.setText(R.string.security_no_bind);
            } else {
                holder.right_label.setText(phone);
            }
        } else if (item.getStrRscId() == R.string.mine_login_pw) {
            //账号或手机登录不展示是否设置密码
            holder.right_label.setText("");
        } else if (item.getStrRscId() == R.string.mine_security_pw_summary) {
            holder.summary.setText(item.getStrRscId());
        } else if (item.getStrRscId() == R.string.mine_fido_setting) { // FIDO单独处理
            // The label names the verification type only when a type is set and its open status
            // equals StatusTag.ONE's ordinal; every other case leaves it blank.
            int authentication = FidoSettingUtil.getLocalUserVerify();
            int openStatus = FidoSettingUtil.getLocalUserVerifyOpenStatus(authentication);
            if (authentication == UserVerify.NONE.value()) {
                holder.right_label.setText("");
            } else {
                if (openStatus == StatusTag.ONE.ordinal()) { // 开启了状态
                    holder.right_label.setText(FidoSettingUtil.userVerificationToLabelResId(authentication));
                } else {
                    holder.right_label.setText("");
                }
            }
        }
        //设置点击事件
        if (type == AccountSecurityAdapter.ItemType.DIVIDER.value() || type == AccountSecurityAdapter.ItemType.SUMMARY.value()) {
            // Divider and summary rows get no click listener.
            return;
        }
        final Class targetActivity = item.getTargetActivity();
        view.setOnClickListener(view1 -> {
            if (targetActivity == null) {
                return;
            } else if (targetActivity == AccountProtectActivity.class && RedDotUtil.getInstance().isShowOpenProtectDot()) {
                RedDotUtil.getInstance().setBaseOnProtectFlag(false);
                RedDotUtil.getInstance().notifyUIChange();
            }
            // The password row never opens SetPwActivity itself. For account login it opens
            // ModifyPwActivity when changes are allowed, otherwise the stored URL, otherwise the
            // stored tip, otherwise nothing. Other logins open VerifyWayActivity when
            // setting_tel_password is true, otherwise ModifyPwActivity in CAPTCHA mode.
            if (targetActivity == SetPwActivity.class) {
                boolean settingTelPassword = (boolean) SpfUtil.getValue("setting_tel_password", false);
                if (isAccountLogin) {
                    boolean canChangePassword = (boolean) SpfUtil.getValue("can_change_account_password", false);
                    String changePasswordTip = (String) SpfUtil.getValue("change_account_password_tip", "");
                    String changePasswordUrl = (String) SpfUtil.getValue("change_account_password_url", "");
                    if (canChangePassword) {
                        //显示修改账号密码页面
                        Intent intent = new Intent(this, ModifyPwActivity.class);
                        intent.putExtra("modifyPwWay", ModifyPwWay.ACCOUNT.ordinal());
                        startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(changePasswordUrl)) {
                            WebAppActivity.jumpToWebPage(new JumpParam(this, changePasswordUrl));
                        } else if (!TextUtils.isEmpty(changePasswordTip)) {
                            ToastUtil.showToastDefault(changePasswordTip);
                        }
                    }
                } else {
                    if (settingTelPassword) {
                        Intent intent = new Intent(this, VerifyWayActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ModifyPwActivity.class);
                        intent.putExtra("modifyPwWay", ModifyPwWay.CAPTCHA.ordinal());
                        startActivity(intent);
                    }
                }
            } else {
                if (targetActivity == FidoSettingActivity.class){
                    // FIDO settings open only after the password is verified. The callback hides
                    // the progress dialog, then moves to the UI thread before it starts the
                    // activity or shows a toast.
                    PwVerifyUtil.showPwVerifyDialogByLoginWay(this, (result, content) -> {
                        // 隐藏Loading窗口
                        hideProgressDialog();
                        // 密码验证
                        runOnUiThread(() -> {
                            if (result) { // 密码验证成功
                                startActivity(new Intent(AccountSecurityActivity.this, targetActivity));
                            }
                            else {
                                ToastUtil.showToastDefault(R.string.pw_verify_error);
                            }
                        });
                    });
                }
                else {
                    Intent intent = new Intent(this, targetActivity);
                    // The binding flow is given a direction tag and the CAPTCHA_BIND type so
                    // CaploginPhoneActivity runs as a bind rather than a login.
                    if (targetActivity == CaploginPhoneActivity.class) {
                        intent.putExtra("direction", "SecuritySettingActivity");
                        intent.putExtra("type", Constant.CAPTCHA_BIND);
                    }
                    // SINGLE_TOP keeps a second copy of the target from being stacked when it is
                    // already on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    };
    /**
     * Set in initView and cleared in onDestroy after it is unregistered.
     */
    private RedDotObserver mDotObserver;
}
