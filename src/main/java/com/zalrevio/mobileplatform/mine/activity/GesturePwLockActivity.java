/*
 * Shows the gesture-lock settings screen as a RecyclerView list built from local lock state, and
 * sends taps to SetGesturePwActivity in set, change or forget mode. On create it builds the views
 * and then asks the server for the pattern lock. handleMessage receives replies through mHandler,
 * and a successful fetch rebuilds the list through initData, which also runs on every resume. When
 * the lock is not both open and backed by a stored cipher, initData wipes the local gesture and
 * saves the closed state. The forget row first asks for the login password in a dialog, and failed
 * checks are counted to pick the error message.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.mine.SetGesturePwActivity;
import com.zalrevio.mobileplatform.mine.adapter.GesturePwLockAdapter;
import com.zalrevio.mobileplatform.mine.entity.GesturePwLockItem;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.PwVerifyUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * 手势密码锁
 */
public class GesturePwLockActivity extends SoftBaseActivity {
    /**
     * Message codes handled in handleMessage: SET_PATTERN_SUCCESS asks the server for the pattern
     * lock again, GET_PATTERN_SUCCESS rebuilds the rows, and both failure codes show a toast.
     */
    public static final int SET_PATTERN_SUCCESS = 49;
    public static final int SET_PATTERN_FAIL = 50;
    public static final int GET_PATTERN_SUCCESS = 51;
    public static final int GET_PATTERN_FAIL = 52;
    private GesturePwLockAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Reset to 0 after a successful password check and in onStop, so it only counts failures made
     * while the screen stays visible.
     */
    private int inputPwError = 0;//输入手势密码的错误数
    /**
     * Kept so that a new password dialog replaces the old one, and so onDestroy can dismiss a
     * dialog that is still showing.
     */
    private AlertDialog editPwPopupWindow;
    /**
     * Read once in initView, with the account page as the default; on the account page password
     * failures are not counted.
     */
    private String last_login_page = "";//登录页

    @Override
    protected void onCreateView(Bundle bundle) {
        setContentView(R.layout.activity_security_pw_lock);
        initView();
        // Runs after initView, so the adapter already exists when a GET_PATTERN_SUCCESS reply
        // calls initData.
        getPatternLock();
    }

    @Override
    public void onDestroy() {
        if (editPwPopupWindow != null && editPwPopupWindow.isShowing()) {
            editPwPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here refreshes the switch icon and the extra rows after returning from the
        // gesture-drawing screen.
        initData();
    }

    /**
     * Rows in fixed order: header, then the on/off switch row, then, only while the lock is open,
     * a divider plus the change (TOP) and forget (BOTTOM) rows. With an empty stored cipher the
     * list has 2 rows and the local lock state is wiped.
     */
    private void initData() {
        ArrayList<GesturePwLockItem> datas = new ArrayList<>();
        datas.add(new GesturePwLockItem(GesturePwLockAdapter.ItemType.HEADER.value(), null, false, null));
        //开启手势密码
        datas.add(new GesturePwLockItem(GesturePwLockAdapter.ItemType.SINGLE.value(), R.string.security_lock_pw, false, SetGesturePwActivity.class));
        //已有手势
        if (isGesturePwOpen()) {
            datas.add(new GesturePwLockItem(GesturePwLockAdapter.ItemType.DIVIDER.value(), null, false, null));
            datas.add(new GesturePwLockItem(GesturePwLockAdapter.ItemType.TOP.value(), R.string.security_change_lock_pw, false, SetGesturePwActivity.class));
            datas.add(new GesturePwLockItem(GesturePwLockAdapter.ItemType.BOTTOM.value(), R.string.security_forget_lock_pw, false, null));
        } else {
            //未开启时清除之前的手势密码
            LockUtil.clearGesturePw();//把手势密码清除掉
            LockUtil.saveGesturePwOpenState(false);//本地保存为关闭状态
        }
        // adapter is null only before initView has run; the local clearing above still happens in
        // that case.
        if (adapter != null) {
            adapter.setData(datas);
        }
    }

    //是否设置过手势密码（密码不为空，且处于开启状态）
    private boolean isGesturePwOpen() {
        // Both a non-empty stored cipher and the open flag are required; either one alone counts
        // as closed.
        boolean isPassword = !TextUtils.isEmpty(LockUtil.getGesturePwCypher());
        boolean isOpen = LockUtil.getGesturePwOpenState();
        return (isPassword && isOpen);
    }

    private void initView() {
        last_login_page = (String) SpfUtil.getValue("last_login_page", LoginUtil.LOGIN_PAGE.ACCOUNT.value());
        initHeadView();
        // The RecyclerView id comes from the common module's R class, not from this app's R.
        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Created with null data; the rows arrive later through setData in initData.
        adapter = new GesturePwLockAdapter(this, null);
        adapter.setIbinderViewListener(ibinderViewListener);
        recyclerView.setAdapter(adapter);
    }

    private void initHeadView() {
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.mine_security_pw);
    }

    /**
     * Called by the adapter for each row. It picks text, icon and click handling by item type and
     * returns early on a bad position, a null holder or view, or a null item.
     */
    private GesturePwLockAdapter.IbinderViewListener ibinderViewListener = new GesturePwLockAdapter.IbinderViewListener() {
        @Override
        public void onBinderView(GesturePwLockAdapter.GesturePwLockHolder holder, ArrayList<GesturePwLockItem> listData, int position) {
            if (!ListUtil.isNotOutOfBounds(listData, position)) {
                return;
            }
            if (holder == null || holder.itemView == null) {
                return;
            }
            final GesturePwLockItem item = listData.get(position);
            if (item == null) {
                return;
            }
            int type = item.type;
            // TOP and BOTTOM rows hide the right image, so a recycled holder that last showed the
            // switch row does not keep its icon.
            if (type == GesturePwLockAdapter.ItemType.TOP.value() || type == GesturePwLockAdapter.ItemType.BOTTOM.value()) {//重设手势密码，忘记手势密码两项
                ViewUtil.setBackground(holder.right_img, null);
                holder.right_img.setVisibility(View.GONE);
            }
            if (type == GesturePwLockAdapter.ItemType.SINGLE.value()) {//开启手势密码
                holder.left_label.setText(item.strRscId);
                holder.expandImage.setVisibility(View.GONE);
                holder.right_label.setVisibility(View.GONE);
                holder.right_img.setVisibility(View.VISIBLE);
                ViewUtil.enlargeClickRect(holder.right_img);
                // Pins the switch icon to the parent's right edge and drops LEFT_OF. The cast
                // needs right_img to sit inside a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.right_img.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                removeRule(layoutParams, RelativeLayout.LEFT_OF);
                holder.right_img.setLayoutParams(layoutParams);
                LogUtil.i(getClass(), "rightMargin=" + layoutParams.rightMargin);
            } else if (type == GesturePwLockAdapter.ItemType.SUMMARY.value()) {
                holder.summary.setText(item.strRscId);
            } else if (type == GesturePwLockAdapter.ItemType.TOP.value()) {//重设手势密码
                holder.left_label.setText(item.strRscId);
            } else if (type == GesturePwLockAdapter.ItemType.BOTTOM.value()) {
                holder.left_label.setText(item.strRscId);
            }
            // The icon reflects isGesturePwOpen at bind time. It follows changes because the list
            // is rebuilt on resume and after every successful fetch.
            if (item.strRscId == R.string.security_lock_pw) {//开启手势密码的右侧图标根据是否开启手势密码进行切换
                if (!isGesturePwOpen()) {
                    holder.right_img.setBackgroundResource(R.drawable.pw_close);
                } else {
                    holder.right_img.setBackgroundResource(R.drawable.pw_open);
                }
            }
            if (type == GesturePwLockAdapter.ItemType.SINGLE.value()) {
                ViewUtil.setBackground(holder.itemView, null);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.White));
                // For the switch row only the icon is clickable, not the whole row.
                holder.right_img.setOnClickListener(v -> {
                    if (item.targetActivity != null) {
                        //勾选的时候才需要判断
                        if (item.strRscId == R.string.security_lock_pw) {//开启手势密码
                            //强制手势密码时，已开启的手势密码不能关闭
                            boolean forced_gesture = (boolean) SpfUtil.getValue("forced_gesture", false);
                            //判断有没有开启手势密码
                            boolean isOpen = LockUtil.getGesturePwOpenState();
                            boolean isPassword = !TextUtils.isEmpty(LockUtil.getGesturePwCypher());
                            if (forced_gesture && isOpen && isPassword) {//已开启手势密码时不能关闭
                                showTipInForcedGesture();//提示设置弹窗
                                return;
                            }
                        }
                        Intent intent = new Intent(GesturePwLockActivity.this, item.targetActivity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (item.strRscId == R.string.security_lock_pw) {//开启手势密码
                            // Tapping the switch opens the target screen in SET_GESTURE_PW mode
                            // whether the lock is currently on or off.
                            intent.putExtra("draw_gesture_pw", SetGesturePwActivity.SET_GESTURE_PW);
                        }
                        startActivity(intent);
                    } else {
                        // Only shown when a switch item has no target class; the switch row built
                        // in initData always sets SetGesturePwActivity.
                        ToastUtil.showToastDefault(R.string.develop_tips);
                    }
                });
            } else if (type == GesturePwLockAdapter.ItemType.TOP.value()) {//重设手势密码
                holder.itemView.setOnClickListener(v -> {
                    if (item.targetActivity != null) {
                        Intent intent = new Intent(GesturePwLockActivity.this, item.targetActivity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("draw_gesture_pw", SetGesturePwActivity.CHANGE_GESTURE_PW);
                        startActivity(intent);
                    }
                });
            } else if (type == GesturePwLockAdapter.ItemType.BOTTOM.value()) {//忘记手势密码
                // The forget row has no target class; it asks for the login password first, and
                // only a successful check leads to goToResetGesturePw.
                holder.itemView.setOnClickListener(v -> {
                    showPwPopWindow();
                });
            }
        }
    };

    /**
     * Single-button dialog whose button only closes it.
     */
    private void showTipInForcedGesture() {
        OneBtnPromptDialog dialog = new OneBtnPromptDialog(GesturePwLockActivity.this);
        dialog.setPromptBtnClick(v -> {
            dialog.closePromptDialog();
        });
        dialog.showPromptDialog(R.string.forced_gesture_tips, TwoBtnPromptDialog.ContentPosition.LEFT);
    }

    private void removeRule(RelativeLayout.LayoutParams layoutParams, int key) {
        layoutParams.removeRule(key);
    }

    //弹出输入密码的dialog
    private void showPwPopWindow() {
        // Dismisses an earlier dialog so that two password dialogs never stack.
        if (editPwPopupWindow != null && editPwPopupWindow.isShowing()) {
            editPwPopupWindow.dismiss();
        }
        String title = getString(R.string.gesture_please_input_login_pw);
        // The hint is empty when the saved login type is the account type, and the forget-password
        // text otherwise; the phone type is the default.
        String hint = (int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_PHONE) == Constant.LOGIN_TYPE_ACCOUNT ? "" : getString(R.string.security_forget_pw);
        // The dialog gets mHandler, and handleMessage handles the password verify success and
        // failure codes.
        editPwPopupWindow = PwVerifyUtil.showPwVerifyDialog(GesturePwLockActivity.this, mHandler, title, hint, null);
    }

    private void getPatternLock() {
        // A false return means the request was not sent; the toast appears and the rows stay built
        // from local state only.
        if (!SettingV3HttpService.getPatternLock(GesturePwLockActivity.this, mHandler)) {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message hides the progress dialog first, including replies for which this screen
        // showed none.
        hideProgressDialog();
        switch (msg.what) {
            case LoginUtil.VERIFY_PASSWORD_SUCCESS://密码验证成功
                inputPwError = 0;
                goToResetGesturePw();
                break;
            case LoginUtil.VERIFY_PASSWORD_FAIL://密码验证失败
                OneBtnPromptDialog dialog = new OneBtnPromptDialog(GesturePwLockActivity.this);
                dialog.setPromptBtnClick(v -> {
                    dialog.closePromptDialog();
                    // Closing the error dialog reopens the password dialog, so the user loops
                    // until a check succeeds or they leave.
                    showPwPopWindow();
                });
                // On the account login page failures are not counted. Otherwise failures 1 to 3
                // show the retry text and the 4th and later show the captcha-login text.
                if (last_login_page.equalsIgnoreCase(LoginUtil.LOGIN_PAGE.ACCOUNT.value())) {
                    dialog.showPromptDialog(R.string.gesture_pw_err_input_again, TwoBtnPromptDialog.ContentPosition.LEFT);
                } else {
                    inputPwError++;
                    if (inputPwError > 3) {
                        dialog.showPromptDialog(R.string.gesture_pw_err_captcha_login, TwoBtnPromptDialog.ContentPosition.LEFT);
                    } else {
                        dialog.showPromptDialog(R.string.gesture_pw_err_input_again, TwoBtnPromptDialog.ContentPosition.LEFT);
                    }
                }
                break;
            case SET_PATTERN_SUCCESS://这个是开关设置手势密码那个开关的数据情况
                // After the switch state is saved on the server, the state is fetched again so the
                // local state and rows follow it.
                getPatternLock();
                break;
            case SET_PATTERN_FAIL://这个是开关设置手势密码那个开关的数据情况
                // msg.obj may be null; a non-empty server message is preferred over the generic
                // failure text.
                NewHttpUtil.BASE_RESPONSE failedInfo1 = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                if (failedInfo1 != null && !StringUtils.isNull(failedInfo1.message)) {
                    ToastUtil.showToastDefault(failedInfo1.message);
                } else {
                    ToastUtil.showToastDefault(R.string.gesture_fail_set);
                }
                break;
            case GET_PATTERN_SUCCESS:
                initData();
                break;
            case GET_PATTERN_FAIL:
                NewHttpUtil.BASE_RESPONSE failedInfo2 = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                if (failedInfo2 != null && !StringUtils.isNull(failedInfo2.message)) {
                    ToastUtil.showToastDefault(failedInfo2.message);
                } else {
                    ToastUtil.showToastDefault(R.string.gesture_get_set_fail);
                }
                break;
        }
    }

    //去设置一个手势密码
    private void goToResetGesturePw() {
        //重设手势密码
        Intent intent = new Intent(this, SetGesturePwActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FORGET_GESTURE_PW mode is only reached here, after the login password has been verified.
        intent.putExtra("draw_gesture_pw", SetGesturePwActivity.FORGET_GESTURE_PW);
        startActivity(intent);//打开一个新的界面，然后在重新设置
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen resets the failure count, so the captcha text returns only after more
        // than 3 new failures.
        inputPwError = 0;
    }
}
