/*
 * Builds the list of choices for the app's start page and records which one is selected. buildData
 * adds fixed entries for messages, often-used and the micro-app category. It then adds one entry
 * per H5 app item, taken either from the cached workbench JSON file or from the in-memory
 * workbench data, and then the contacts and mine entries. It matches the stored "page_code"
 * preference against these entries, marks the match, keeps it in the static selectItem and
 * replaces the shared list held by MySoftDataManager. If nothing matches, it falls back to the
 * first entry and resets the preference, and it may show a one-button dialog whose confirm sends
 * message 260 to the caller's handler. The notify methods tell listeners in the same process about
 * changes through LocalBroadcastManager.
 */
package com.zalrevio.mobileplatform.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.entity.OnlineBean;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.mine.activity.MainPageSettingActivity;
import com.zalrevio.mobileplatform.mine.adapter.MainPageSettingAdapter;
import com.zalrevio.mobileplatform.mine.entity.MainPageSettingItem;
import com.zalrevio.mobileplatform.workbench.entity.GridBean;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.mobileplatform.workbench.entity.ItemType;
import com.zalrevio.mobileplatform.workbench.entity.WBBean;
import com.zalrevio.mobileplatform.workbench.entity.WBType;
import com.zalrevio.mobileplatform.workbench.http.MicroAppHttpService;
import com.zalrevio.mobileplatform.workbench.util.WorkBenchUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageSettingUtil {
    private static final String TAG = "MainPageSettingUtil";
    /**
     * Shared static selection that only buildData writes; it stays null until buildData has run
     * once, and getSelectItem returns it.
     */
    public static MainPageSettingItem selectItem = null;
    /**
     * Callback for the one-button prompt, called after the dialog has been closed.
     */
    public interface OnAlertDialogListener {
        void onConfirmClicked();        //点击了弹窗的确定按钮
    }

    /**
     * Returns true when the stored code matched an entry, and also on fallback when showAlert is
     * false; it returns false only on fallback with the alert shown. The handler is used only in
     * that alert case. Example: page_code "abc" matches nothing and showAlert is true, so the
     * first entry is selected, page_code is reset to the news code, the dialog is shown and the
     * method returns false.
     */
    public static boolean buildData(Context context, boolean isFromCache, final boolean showAlert, final Handler handler) {
        boolean result = false;
        // An empty default means the preference was never set; further down that case is treated
        // as the news page.
        String code = (String) SpfUtil.getValue("page_code", "");
        ArrayList<MainPageSettingItem> tempData = new ArrayList<MainPageSettingItem>();
        // The message entry must stay first, because the fallback branch selects index 0.
        MainPageSettingItem msg_message = new MainPageSettingItem();
        msg_message.setIconUrl("");
        msg_message.setTitle(context.getString(R.string.tab_message));
        msg_message.setSelect(false);
        msg_message.setType(MainPageSettingAdapter.ItemType.CATEGORY.value());
        msg_message.setCode(MainPageSettingActivity.SettingItemCode.NEWS.value());
        tempData.add(msg_message);
        MainPageSettingItem msg_common = new MainPageSettingItem();
        msg_common.setIconUrl("");
        msg_common.setTitle(context.getString(R.string.often_use));
        msg_common.setSelect(false);
        msg_common.setType(MainPageSettingAdapter.ItemType.SINGLE.value());
        msg_common.setCode(MainPageSettingActivity.SettingItemCode.OFTEN_USE.value());
        tempData.add(msg_common);
        MainPageSettingItem msg_app = new MainPageSettingItem();
        msg_app.setIconUrl("");
        msg_app.setTitle(context.getString(R.string.micro_app));
        msg_app.setSelect(false);
        msg_app.setType(MainPageSettingAdapter.ItemType.CATEGORY.value());
        msg_app.setCode(MainPageSettingActivity.SettingItemCode.MICRO_APP.value());
        tempData.add(msg_app);

        // App entries are appended straight after the micro-app category entry, so they are listed
        // beneath it.
        if(isFromCache) {
            buildMicroAppDataFromCache(tempData);
        }else{
            buildMicroAppDataFromServer(tempData);
        }

        // The contacts entry exists only when the address feature is enabled, so a stored address
        // code matches nothing when it is disabled and leads to the fallback.
        if(AddressUtil.enableAddress()) {
            MainPageSettingItem msg_contact = new MainPageSettingItem();
            msg_contact.setIconUrl("");
            msg_contact.setTitle(context.getString(R.string.contact_list));
            msg_contact.setSelect(false);
            msg_contact.setType(MainPageSettingAdapter.ItemType.CATEGORY.value());
            msg_contact.setCode(MainPageSettingActivity.SettingItemCode.ADDRESS.value());
            tempData.add(msg_contact);
        }
        MainPageSettingItem msg_mine = new MainPageSettingItem();
        msg_mine.setIconUrl("");
        msg_mine.setTitle(context.getString(R.string.tab_mine));
        msg_mine.setSelect(false);
        msg_mine.setType(MainPageSettingAdapter.ItemType.CATEGORY.value());
        msg_mine.setCode(MainPageSettingActivity.SettingItemCode.MINE.value());
        tempData.add(msg_mine);

        //匹配参数指定的code
        if(TextUtils.isEmpty(code)) {
            code = MainPageSettingActivity.SettingItemCode.NEWS.value();
        }
        // Case-insensitive search for the first entry whose code equals code, with a null item
        // code compared as an empty string; index stays -1 when nothing matches.
        int index = -1;
        for(int i=0;i<tempData.size();i++) {
            if(StringUtils.getNoneNullString(tempData.get(i).getCode()).equalsIgnoreCase(code)) {
                index = i;
                break;
            }
        }

        // An index of -1 fails this bounds check and takes the fallback branch.
        if(ListUtil.isNotOutOfBounds(tempData,index)) {
            tempData.get(index).setSelect(true);
            selectItem = tempData.get(index);
            result = true;
        }else {
            // tempData always holds the fixed entries here, so index 0 exists.
            tempData.get(0).setSelect(true);
            selectItem = tempData.get(0);
            // Resetting the preference makes the next call match the news entry.
            SpfUtil.setValue("page_code", MainPageSettingActivity.SettingItemCode.NEWS.value());	//进行赋值

            if(showAlert) {
                // The dialog text comes from the shared common context, not from the context
                // parameter.
                showAlertDialog(MySoftCommonDataManager.getInstance().getContext().getResources().getString(R.string.main_page_error_tips), new OnAlertDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Sent only after the user confirms; the return value of buildData has
                        // already been set to false by then.
                        handler.sendEmptyMessage(260);
                    }
                });
            }else{
                result = true;
            }
        }

        // The shared list is cleared and refilled in place, so code that holds a reference to it
        // sees the new entries.
        MySoftDataManager.getInstance().getMainPageSettings().clear();
        MySoftDataManager.getInstance().getMainPageSettings().addAll(tempData);

        return result;
    }

    /**
     * The owner of the dialog is whatever peek() returns from the activity manager's collection,
     * cast to Activity. The dialog is closed before the listener runs, and the listener may be
     * null.
     */
    public static void showAlertDialog(final String alertMsg,final OnAlertDialogListener listener) {
        Activity temp = (Activity) (MyActivityManager.getActivityManager().getActivities().peek());

        final OneBtnPromptDialog dialog = new OneBtnPromptDialog(temp);
        dialog.setPromptBtnText(R.string.captcha_know);
        dialog.setPromptBtnClick(view -> {
            dialog.closePromptDialog();
            if(listener!=null) {
                listener.onConfirmClicked();
            }
        });
        dialog.showPromptDialog(alertMsg);
    }

    /**
     * The local broadcast reaches only receivers registered for this action with
     * LocalBroadcastManager in this process.
     */
    public static void notifySettingActivity() {
        Intent intent = new Intent("MAIN_PAGE_SETTING_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).sendBroadcast(intent);
    }
    public static void notifyMicroAppFragment() {
        Intent intent = new Intent("APP_LIST_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).sendBroadcast(intent);
    }
    /**
     * Any failure while parsing is swallowed, so the list may end up with none or only some of the
     * app entries.
     */
    private static void buildMicroAppDataFromCache(ArrayList<MainPageSettingItem> tempData) {
        try{
            parseAppListFromCache(MySoftDataManager.getInstance().getContext(), tempData);
        }catch(Exception e) {

        }
    }

    public static MainPageSettingItem getSelectItem(){
        return selectItem;
    }

    /**
     * Walks the in-memory workbench beans and skips null beans. Only GRID beans, their H5_APP grid
     * items, and OnlineBeans whose item type is APP become single entries. Null fields become
     * empty strings, and the icon URL is passed through UriCodecUtil.dealUrl.
     */
    private static void buildMicroAppDataFromServer(ArrayList<MainPageSettingItem> tempData) {
        if(!ListUtil.isEmpty(MySoftDataManager.getInstance().getWorkBenchData())) {
            for (WBBean bean : MySoftDataManager.getInstance().getWorkBenchData()) {
                if(bean != null) {
                    if (bean.type == WBType.GRID.value()) {
                        // The cast assumes that a GRID bean's data is a list of GridBean.
                        ArrayList<GridBean> data = (ArrayList<GridBean>)bean.data;
                        if (!ListUtil.isEmpty(data)) {
                            for (GridBean gridBean : data) {
                                if(gridBean != null) {
                                    if(gridBean.type == GridType.H5_APP.value()) {
                                        OnlineBean onlineBean = (OnlineBean)gridBean.data;
                                        if((onlineBean != null) && (onlineBean.getItemType() == ItemType.APP.value())) {
                                            MainPageSettingItem item = new MainPageSettingItem();
                                            item.setIconUrl(UriCodecUtil.dealUrl(StringUtils.getNoneNullString(onlineBean.getAppIconUrl())));
                                            item.setTitle(StringUtils.getNoneNullString(onlineBean.getAppName()));
                                            item.setSelect(false);
                                            item.setType(MainPageSettingAdapter.ItemType.SINGLE.value());
                                            item.setCode(StringUtils.getNoneNullString(onlineBean.getAppCode()));
                                            tempData.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the same cached workbench file as parseAppListFromCache, but returns every non-null
     * item of the grid groups as parsed by MicroAppHttpService.parseAppBean, with no filtering by
     * app or item type. Any read or parse error is caught inside, so callers get whatever was
     * collected up to the failure, possibly an empty list.
     */
    public static ArrayList<GridBean> parseAppListFromCacheForJumpPage(Context context) throws Exception{
        ArrayList<GridBean> tempData = new ArrayList<GridBean>();
        try {
            byte[] workBenchByte = FileUtil.readFileFromStorage(context, WorkBenchUtil.workBenchRelativePath());
            if (workBenchByte != null && workBenchByte.length > 0) {
                // The file bytes are decoded as UTF-8; an empty or unreadable file skips parsing
                // and yields an empty result.
                String fileStr = new String(workBenchByte, "utf-8");

                JSONObject root = new JSONObject(fileStr);
                JSONArray group = root.optJSONArray("group");
                if (!PluginUtils.isJsonArrayEmpty(group)) {
                    JSONObject gridObj = null;
                    for (int i = 0; i < group.length(); i++) {
                        gridObj = group.optJSONObject(i);
                        if (gridObj == null) {
                            continue;
                        }

                        String type = StringUtils.optString(gridObj, "group_type");
                        // Groups whose "group_type" does not match the grid type, compared
                        // case-insensitively, are skipped.
                        if (MicroAppHttpService.ServerGroupType.GRID.value().equalsIgnoreCase(type)) {
                            JSONArray items = gridObj.optJSONArray("items");
                            if (!PluginUtils.isJsonArrayEmpty(items)) {
                                //找到JSON对象
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject gridItem = items.optJSONObject(j);
                                    if (gridItem == null) {
                                        continue;
                                    }
                                    tempData.add(MicroAppHttpService.parseAppBean(gridItem));
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
        }
        return tempData;
    }

    /**
     * Appends to the caller's list instead of returning one, and catches every error inside, so
     * entries added before a failure stay in the list.
     */
    public static void parseAppListFromCache(Context context, ArrayList<MainPageSettingItem> tempData) throws Exception{
        try {
            byte[] workBenchByte = FileUtil.readFileFromStorage(context, WorkBenchUtil.workBenchRelativePath());
            if (workBenchByte != null && workBenchByte.length > 0) {
                String fileStr = new String(workBenchByte, "utf-8");

                JSONObject root = new JSONObject(fileStr);
                JSONArray group = root.optJSONArray("group");
                if (!PluginUtils.isJsonArrayEmpty(group)) {
                    JSONObject gridObj = null;
                    for (int i = 0; i < group.length(); i++) {
                        gridObj = group.optJSONObject(i);
                        if (gridObj == null) {
                            continue;
                        }

                        String type = StringUtils.optString(gridObj, "group_type");
                        if (MicroAppHttpService.ServerGroupType.GRID.value().equalsIgnoreCase(type)) {
                            JSONArray items = gridObj.optJSONArray("items");
                            if (!PluginUtils.isJsonArrayEmpty(items)) {
                                //找到JSON对象
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject gridItem = items.optJSONObject(j);
                                    if (gridItem == null) {
                                        continue;
                                    }

                                    // A missing "app_type" or "item_type" defaults to the H5 app
                                    // and APP values, so an item that has neither field is still
                                    // included.
                                    int appType = gridItem.optInt("app_type", GridType.H5_APP.value());
                                    int itemType = gridItem.optInt("item_type", ItemType.APP.value());
                                    if(appType == GridType.H5_APP.value() && itemType == ItemType.APP.value()) {
                                        MainPageSettingItem item = new MainPageSettingItem();
                                        item.setIconUrl(UriCodecUtil.dealUrl(StringUtils.optString(gridItem, "app_icon_url")));
                                        item.setTitle(StringUtils.optString(gridItem, "app_name"));
                                        item.setSelect(false);
                                        item.setType(MainPageSettingAdapter.ItemType.SINGLE.value());
                                        item.setCode(StringUtils.optString(gridItem,"app_code"));
                                        tempData.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
        }
    }
}
