/*
 * Lists the main-page choices held by MySoftDataManager under a summary row, lets the user mark
 * one by tapping, and saves the choice to the server from the header's Save button. On create it
 * shows the cached settings, then fetches tenant apps. Code 69905 passes the reply to
 * MainPageSettingUtil.buildData, and when that returns true the list is redrawn and the setting
 * activity and micro-app fragment are notified. A successful save stores the code under
 * "page_code" and closes the screen. A failed save either alerts and then refetches with alerts
 * off (code -1) or shows a toast and refetches with alerts on.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.mine.MainPageSettingUtil;
import com.zalrevio.mobileplatform.mine.adapter.MainPageSettingAdapter;
import com.zalrevio.mobileplatform.mine.entity.MainPageSettingItem;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.mobileplatform.workbench.util.WorkBenchUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;

import java.util.ArrayList;

public class MainPageSettingActivity extends SoftBaseActivity {
    public static final String APP_LIST_CHANGED_ACTION = "APP_LIST_CHANGED_ACTION";
    public static final String MAIN_PAGE_SETTING_CHANGED_ACTION = "MAIN_PAGE_SETTING_CHANGED_ACTION";
    public static final int SET_MAIN_PAGE_SUCCESS = 257;
    public static final int SET_MAIN_PAGE_FAIL = 258;
    /**
     * Handled by rebuilding the list from MySoftDataManager and notifying both the setting
     * activity and the micro-app fragment.
     */
    public static final int ALERT_DIALOG_CONFIRM_CLICKED = 260;
    private MultiStateListView list;
    private MainPageSettingAdapter adapter;
    private ArrayList<MainPageSettingItem> datas;
    /**
     * Set when Save is tapped and read on SET_MAIN_PAGE_SUCCESS to store the chosen code.
     */
    private MainPageSettingItem viewSelectItem;
    /**
     * Passed to buildData. It is false only for the refetch that follows a confirmed code -1
     * alert, and true for the other fetches.
     */
    private boolean showAlert = true;

    /**
     * Main-page codes matched case-insensitively against item codes when binding, to pick each
     * row's fallback icon.
     */
    public enum SettingItemCode {
        NEWS("200100"),//消息
        OFTEN_USE("200101"),//高频
        MICRO_APP("200200"),//应用
        ADDRESS("200300"),//通讯录
        MINE("200400"); //我的

        public String value = "";

        SettingItemCode(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    @Override
    protected void onCreateView(Bundle bundle) {
        setContentView(R.layout.activity_main_page_setting);
        initView();
        // Runs before the fetch so that the cached settings appear at once.
        setData();
        showAlert = true;
        getDataFromServer();
    }

    private void getDataFromServer() {
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            ToastUtil.showToastDefault(R.string.no_net);
        } else {
            showProgressDialog();
            WorkBenchUtil.getTenantApp(MainPageSettingActivity.this, mHandler);
        }
    }

    /**
     * Clears and refills the same list object, then hands it to the adapter. The summary row is
     * added only when the cached settings are non-empty.
     */
    private void setData() {
        if (datas == null) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
        }
        if (!ListUtil.isEmpty(MySoftDataManager.getInstance().getMainPageSettings())) {
            MainPageSettingItem if_top_summary = new MainPageSettingItem();
            if_top_summary.setSelect(false);
            if_top_summary.setType(MainPageSettingAdapter.ItemType.SUMMARY.value());//顶部说明项
            datas.add(if_top_summary);
        }
        datas.addAll(MySoftDataManager.getInstance().getMainPageSettings());
        adapter.setData(datas);
    }

    private void initView() {
        initHeadView();
        list = findViewById(R.id.list);
        // datas is still null here, because setData runs after initView; the adapter receives its
        // rows from setData.
        adapter = new MainPageSettingAdapter(MainPageSettingActivity.this, datas);
        adapter.setIbinderViewListener(mIbinderViewListener);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Clicks are ignored unless the list is in NORMAL state, and the summary row is never
            // selectable.
            if (adapter == null || adapter.getState() != MultiStateListView.State.NORMAL) {
                return;
            }
            MainPageSettingItem item = (MainPageSettingItem) adapter.getMSItem(position);
            if (item == null) {
                return;
            }
            if (item.getType() == MainPageSettingAdapter.ItemType.SUMMARY.value()) {
                return;
            }
            refeshUIByClick(item);
        });
    }

    /**
     * Single selection: every item whose code equals the clicked code, ignoring case, is marked
     * selected and all others are cleared. Clicking 200200 selects the app row and unselects
     * 200100.
     */
    private void refeshUIByClick(MainPageSettingItem item) {
        for (MainPageSettingItem mainPageSettingItem : datas) {
            if (StringUtils.getNoneNullString(item.getCode()).equalsIgnoreCase(mainPageSettingItem.getCode())) {
                mainPageSettingItem.setSelect(true);
            } else {
                mainPageSettingItem.setSelect(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds icon, title and selection marker; summary rows are skipped because they carry no code.
     */
    MainPageSettingAdapter.IbinderViewListener<MainPageSettingItem> mIbinderViewListener = (position, view, parent, holder, list) -> {
        if (list == null || holder == null || !ListUtil.isNotOutOfBounds(list, position)) {
            return;
        }
        MainPageSettingItem item = list.get(position);
        if (item == null || item.getType() == MainPageSettingAdapter.ItemType.SUMMARY.value()) {
            return;
        }
        // The chosen drawable is passed as both fallback images next to the icon URL; an unknown
        // code keeps the generic placeholder.
        int defaultImg = R.drawable.img_placeholder_5;
        if (item.getCode().equalsIgnoreCase(SettingItemCode.NEWS.value())) {
            defaultImg = R.drawable.main_page_setting_msg;
        } else if (item.getCode().equalsIgnoreCase(SettingItemCode.OFTEN_USE.value())) {
            defaultImg = R.drawable.main_page_setting_often_use;
        } else if (item.getCode().equalsIgnoreCase(SettingItemCode.MICRO_APP.value())) {
            defaultImg = R.drawable.main_page_setting_app;
        } else if (item.getCode().equalsIgnoreCase(SettingItemCode.ADDRESS.value())) {
            defaultImg = R.drawable.main_page_setting_contact;
        } else if (item.getCode().equalsIgnoreCase(SettingItemCode.MINE.value())) {
            defaultImg = R.drawable.main_page_setting_mine;
        }
        MyAppUtil.displayImageView(defaultImg, defaultImg, holder.icon, item.getIconUrl(), 0, false);
        holder.title.setText(item.getTitle());
        if (item.isSelect()) {
            holder.select.setBackgroundResource(R.drawable.main_page_setting_select);
        } else {
            holder.select.setBackgroundResource(R.drawable.main_page_setting_unselect);
        }
    };

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.main_page_setting);
        setRightOneVisibility(View.GONE);
        setRightTwoVisibility(View.VISIBLE);
        setRightTwoContent(R.string.save);
        // The Save button is 20dp tall with wrap width and a 12dp right margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20f));
        layoutParams.rightMargin = DensityUtils.dip2px(12f);
        setRightTwoLayoutParams(layoutParams);
        setRightTwoLayoutClickListener(v -> {
            // Takes the first selected item. If none is selected, viewSelectItem keeps its earlier
            // value, and a null or empty code ends the click with no request.
            for (MainPageSettingItem mainPageSettingItem : datas) {
                if (mainPageSettingItem.isSelect()) {
                    viewSelectItem = mainPageSettingItem;
                    break;
                }
            }
            if (viewSelectItem == null || TextUtils.isEmpty(viewSelectItem.getCode())) {
                return;
            }
            // A false return means the request was not sent, so the progress dialog is shown only
            // when it was sent.
            if (!SettingV3HttpService.setMainPage(MainPageSettingActivity.this, mHandler, viewSelectItem.getCode())) {
                ToastUtil.showToastDefault(R.string.no_net);
            } else {
                showProgressDialog();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        hideProgressDialog();
        switch (msg.what) {
            case SET_MAIN_PAGE_SUCCESS:
                if (viewSelectItem != null) {
                    // The choice is stored locally only after the server confirms it, and then the
                    // screen closes.
                    SpfUtil.setValue("page_code", viewSelectItem.getCode());
                    MainPageSettingUtil.notifySettingActivity();
                    finish();
                }
                break;
            case ALERT_DIALOG_CONFIRM_CLICKED:
                setData();
                MainPageSettingUtil.notifySettingActivity();
                MainPageSettingUtil.notifyMicroAppFragment();
                break;
            case SET_MAIN_PAGE_FAIL:
                NewHttpUtil.BASE_RESPONSE failedInfo = (NewHttpUtil.BASE_RESPONSE) msg.obj;//这个才是返回失败的信息
                if (failedInfo != null) {
                    // Code -1 shows an alert with the server message or the default tips, and
                    // confirming it refetches with alerts off. Any other code shows a toast and
                    // refetches with alerts on.
                    if (failedInfo.code == -1) {
                        String content = StringUtils.isNull(failedInfo.message) ? getResources().getString(R.string.main_page_error_tips) : failedInfo.message;
                        MainPageSettingUtil.showAlertDialog(content, () -> {
                            showAlert = false;
                            getDataFromServer();
                        });
                    } else {
                        ToastUtil.showToastDefault(R.string.save_setting_fail);
                        showAlert = true;
                        getDataFromServer();
                    }
                }
                break;
            case 69905://获取租户应用成功
                // The list is redrawn and both listeners are notified only when buildData returns
                // true.
                if (MainPageSettingUtil.buildData(getBaseContext(), false, showAlert, mHandler)) {
                    setData();
                    MainPageSettingUtil.notifySettingActivity();
                    MainPageSettingUtil.notifyMicroAppFragment();
                }
                break;
            case 69906://获取租户应用失败
                // On failure the cached list stays on screen.
                ToastUtil.showToastDefault(R.string.get_data_fail);
                break;
        }
    }

}
