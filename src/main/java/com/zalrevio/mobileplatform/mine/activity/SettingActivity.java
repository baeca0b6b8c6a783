/*
 * Builds the settings screen as a list of HeaderItem rows and keeps that list current while the
 * screen is open. initData fills items with rows typed by SettingAdapter.ItemType. CATEGORY rows
 * split the list into groups: a one-row group is TOP_BOTTOM, and a longer group runs TOP, CENTER
 * and BOTTOM. refresh refills the list and notifies the adapter, and it runs on every resume, when
 * the red-dot content observer fires, and when the developer-option broadcast arrives; onDestroy
 * undoes both registrations. iBindViewListener sets each row's label, red dot and click; the
 * logout row's click opens a confirm dialog instead of a screen.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.activity.RedDotObserver;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.mine.AboutYzsActivity;
import com.zalrevio.mobileplatform.mine.AccountSecurityActivity;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.mobileplatform.mine.adapter.SettingAdapter;
import com.zalrevio.mobileplatform.mine.entity.HeaderItem;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * 设置：账号与安全、新消息通知、首页设置、多语言、关于（及开发者选项）、切换账号、退出登录
 */
public class SettingActivity extends SoftBaseActivity {
    private ListView listView;
    private SettingAdapter adapter;
    /**
     * Row list filled by initData. It is cleared and refilled rather than replaced, so the
     * reference given to the adapter in onCreateView stays the same object.
     */
    private ArrayList<HeaderItem> items;
    /**
     * Content observer built with refresh as its callback, registered in onCreateView and set to
     * null in onDestroy once it is unregistered.
     */
    private RedDotObserver mDotObserver;

    /**
     * 打开切换账号页面
     */
    public static void goToSwitchAccount(Activity activity) {
        // A null activity does nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, SwitchAccountActivity.class));
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_common_setting);
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.mine_settings);
        // items must exist before initData fills it and before the adapter is built from it.
        items = new ArrayList<>();
        initData();
        listView = findViewById(R.id.listView_setting);
        adapter = new SettingAdapter(this, items, false);
        // Labels, red dots and click handlers are set per row by iBindViewListener.
        adapter.setIbinderViewListener(iBindViewListener);
        listView.setAdapter(adapter);
        // Red dots and the developer row follow these changes while the screen is open.
        mDotObserver = new RedDotObserver(mHandler, this::refresh);
        // notifyForDescendants is true, so changes on URIs under MINE_RED_DOT_CHANGED also trigger
        // refresh.
        getContentResolver().registerContentObserver(ContentUrl.MINE_RED_DOT_CHANGED, true, mDotObserver);
        // initData adds or drops the developer row, so this broadcast only needs to trigger a full
        // refresh.
        LocalBroadcastManager.getInstance(this).registerReceiver(developReceiver, new IntentFilter(AboutYzsActivity.DEVELOP_OPTION_VISIBLE_CHANGED_ACTION));
    }

    private void initData() {
        // Clearing first lets refresh call this again without duplicating rows.
        items.clear();
        // Separator rows carry no title (-1) and no target; iBindViewListener skips them.
        items.add(new HeaderItem(SettingAdapter.ItemType.CATEGORY.value(), -1, 0, null));
        items.add(new HeaderItem(SettingAdapter.ItemType.TOP_BOTTOM.value(), R.string.mine_account, 0, AccountSecurityActivity.class));
        items.add(new HeaderItem(SettingAdapter.ItemType.CATEGORY.value(), -1, 0, null));
        // Three-row group: notice, home page and language run TOP, CENTER, BOTTOM, while the
        // account row above stands alone as TOP_BOTTOM.
        items.add(new HeaderItem(SettingAdapter.ItemType.TOP.value(), R.string.mine_new_msg_notice, 0, NewMsgNoticeActivity.class));
        items.add(new HeaderItem(SettingAdapter.ItemType.CENTER.value(), R.string.main_page_setting, 0, MainPageSettingActivity.class));
        items.add(new HeaderItem(SettingAdapter.ItemType.BOTTOM.value(), R.string.multi_lang, 0, MultiLangActivity.class));
        items.add(new HeaderItem(SettingAdapter.ItemType.CATEGORY.value(), -1, 0, null));
        // The developer row appears once developer mode is switched on in the about screen.
        if ((boolean) SpfUtil.getValue("is_develop_option_visible", false)) {
            // With the developer row, about becomes the group's TOP row and the developer row its
            // BOTTOM; without it, about is TOP_BOTTOM on its own.
            items.add(new HeaderItem(SettingAdapter.ItemType.TOP.value(), R.string.mine_s_about, 0, AboutYzsActivity.class));
            items.add(new HeaderItem(SettingAdapter.ItemType.BOTTOM.value(), R.string.develop_menu, 0, DevelopActivity.class));
        } else {
            items.add(new HeaderItem(SettingAdapter.ItemType.TOP_BOTTOM.value(), R.string.mine_s_about, 0, AboutYzsActivity.class));
        }
        items.add(new HeaderItem(SettingAdapter.ItemType.CATEGORY.value(), -1, 0, null));
        items.add(new HeaderItem(SettingAdapter.ItemType.TOP_BOTTOM.value(), R.string.sa_switch_account, 0, SwitchAccountActivity.class));
        items.add(new HeaderItem(SettingAdapter.ItemType.CATEGORY.value(), -1, 0, null));
        // The logout row has no title or target; iBindViewListener gives it the dialog click.
        items.add(new HeaderItem(SettingAdapter.ItemType.LOGIN_OUT_ITEM.value(), -1, 0, null));
    }

    /**
     * Rebuilds rows from the current settings and redraws them; when the adapter is not created
     * yet, only the list is rebuilt.
     */
    private void refresh() {
        initData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives AboutYzsActivity.DEVELOP_OPTION_VISIBLE_CHANGED_ACTION over LocalBroadcastManager.
     */
    private final BroadcastReceiver developReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Chooses a RedDotUtil flag by the row's target screen. Example: NewMsgNoticeActivity reads
     * isShowHMSDot. Any other target, including null, gets no dot.
     */
    private boolean isShowRedDot(Class<?> targetActivity) {
        if (targetActivity == AccountSecurityActivity.class) {
            return RedDotUtil.getInstance().isShowOpenProtectDot();
        } else if (targetActivity == NewMsgNoticeActivity.class) {
            return RedDotUtil.getInstance().isShowHMSDot();
        } else if (targetActivity == AboutYzsActivity.class) {
            return RedDotUtil.getInstance().isNeedShowNewVersionDot();
        }
        return false;
    }

    /**
     * Called for each bound row with its position and the whole list.
     */
    private final SettingAdapter.IbinderViewListener<HeaderItem> iBindViewListener = (position, view, parent, holder, datas) -> {
        // An out-of-range position leaves the row view untouched.
        if (!ListUtil.isNotOutOfBounds(datas, position)) {
            return;
        }
        final HeaderItem item = datas.get(position);
        int type = item.getType();
        // Separator and summary rows get no label, dot or click handler.
        if (type == SettingAdapter.ItemType.CATEGORY.value() || type == SettingAdapter.ItemType.SUMMARY.value()) {
            return;
        }
        if (type == SettingAdapter.ItemType.LOGIN_OUT_ITEM.value()) {
            // The logout row only gets a click handler; its label is not set here.
            view.setOnClickListener(v -> showLogoutDialog());
            return;
        }
        final Class<?> targetActivity = item.getTargetActivity();
        // titleSrcId is used as a string resource id; the -1 rows never reach this line.
        holder.leftLabel.setText(item.getTitleSrcId());
        // The dot is worked out again on every bind, so refresh also updates the dots.
        holder.redDot.setVisibility(isShowRedDot(targetActivity) ? View.VISIBLE : View.GONE);
        // The click handler captures this bind's targetActivity; a rebind replaces it.
        view.setOnClickListener(v -> {
            // Switch account goes through goToSwitchAccount, so it is started without the
            // SINGLE_TOP flag added below.
            if (targetActivity == SwitchAccountActivity.class) {
                goToSwitchAccount(this);
                return;
            }
            // Opening the about screen counts as having seen the new-version dot.
            if (targetActivity == AboutYzsActivity.class && RedDotUtil.getInstance().isNeedShowNewVersionDot()) {
                RedDotUtil.getInstance().setBaseOnNewVersionFlag(false);
                RedDotUtil.getInstance().notifyUIChange();
            }
            Intent intent = new Intent(this, targetActivity);
            // With SINGLE_TOP, a repeat tap does not stack a second copy when the target screen is
            // already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
    };

    /**
     * Cancel only closes the dialog; OK closes it first, then logs out through LoginUtil.
     */
    private void showLogoutDialog() {
        TwoBtnPromptDialog dialog = new TwoBtnPromptDialog(this);
        dialog.setPromptLeftBtnText(R.string.cancel);
        dialog.setPromptRightBtnText(R.string.ok);
        dialog.setPromptLeftBtnClick(view -> dialog.closePromptDialog());
        dialog.setPromptRightBtnClick(view -> {
            dialog.closePromptDialog();
            LoginUtil.logout(SettingActivity.this);
        });
        dialog.showPromptDialog(R.string.setting_logout_tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every return, so the rows and dots show settings that changed while another
        // screen was on top.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Both registrations from onCreateView are undone here. The null lets a second pass skip
        // the observer.
        if (mDotObserver != null) {
            getContentResolver().unregisterContentObserver(mDotObserver);
            mDotObserver = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(developReceiver);
        super.onDestroy();
    }

    /**
     * Messages sent to this screen are ignored.
     */
    @Override
    public void handleMessage(Message msg) {

    }
}
