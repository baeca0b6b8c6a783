/*
 * Parses the workbench JSON from the server into WBBean sections, stores them in
 * MySoftDataManager's shared workbench list, then notifies a Handler. parseWorkBenchData walks the
 * "group" array and passes each group to the banner, often, card or grid parser, chosen by its
 * group_type without regard to case. Each of those parsers first builds the common header fields
 * through parseGroup. The often parser also clears and refills the shared quick-entry list. Grid
 * items go through the public parseAppBean, which also writes one app name to preferences.
 */
package com.zalrevio.mobileplatform.workbench.http;

import android.os.Handler;
import android.text.TextUtils;

import com.zalrevio.common.entity.OnlineBean;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.mobileplatform.quick.http.QuickEntryHttpService;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.workbench.entity.BannerBean;
import com.zalrevio.mobileplatform.workbench.entity.CardBean;
import com.zalrevio.mobileplatform.workbench.entity.CardType;
import com.zalrevio.mobileplatform.workbench.entity.GridBean;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.mobileplatform.workbench.entity.IsAppType;
import com.zalrevio.mobileplatform.workbench.entity.ItemType;
import com.zalrevio.mobileplatform.workbench.entity.WBBean;
import com.zalrevio.mobileplatform.workbench.entity.WBType;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.UriCodecUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MicroAppHttpService {
    public static final String TAG = "MicroAppHttpService";

    /**
     * These are the group_type strings the server sends. Every comparison against them uses
     * equalsIgnoreCase, so "Banner" and "BANNER" both match BANNER.
     */
    public enum ServerGroupType {
        BANNER("banner"),
        OFTEN("often"),
        CARD("card"),
        GRID("grid");

        private String value = "";

        ServerGroupType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Rebuilds the shared workbench list from the server payload in server order. A null payload
     * or an empty "group" array leaves the list empty, but the handler is still notified.
     */
    public static void parseWorkBenchData(Handler handler, final JSONObject data) {

        // The list is cleared before parsing, so results from an earlier call never mix with this
        // one, even when this payload yields nothing.
        MySoftDataManager.getInstance().getWorkBenchData().clear();
        if (data != null) {
            JSONArray groups = data.optJSONArray("group");
            if (!PluginUtils.isJsonArrayEmpty(groups)) {
                JSONObject group = null;
                for (int i = 0; i < groups.length(); i++) {
                    group = groups.optJSONObject(i);
                    if (group != null) {
                        WBBean wbBean = null;
                        String groupType = StringUtils.optString(group, "group_type");
                        // A group whose type matches none of the four strings is skipped here.
                        // serverType2ClientType would map it to GRID, but no parser is called for
                        // it. A parser that returns null is also left out.
                        if (ServerGroupType.BANNER.value().equalsIgnoreCase(groupType)) {
                            wbBean = parseBanner(group, false);
                        } else if (ServerGroupType.OFTEN.value().equalsIgnoreCase(groupType)) {
                            wbBean = parseOften(group);
                        } else if (ServerGroupType.CARD.value().equalsIgnoreCase(groupType)) {
                            wbBean = parseCard(group, false);
                        } else if (ServerGroupType.GRID.value().equalsIgnoreCase(groupType)) {
                            wbBean = parseGrid(group, false);
                        }
                        if (wbBean != null) {
                            MySoftDataManager.getInstance().getWorkBenchData().add(wbBean);
                        }
                    }
                }
            }
        }
        // The message is sent after the list is fully rebuilt, so the receiver sees the complete
        // result. It is not sent when handler is null.
        if (handler != null) {
            handler.sendEmptyMessage(69905);
        }
    }

    /**
     * Copies each non-null object in "items" into a BannerBean. Entries that are not JSON objects
     * are skipped.
     */
    private static WBBean parseBanner(JSONObject group, boolean returnGroupWithEmptyData) {
        WBBean wbBean = parseGroup(group);
        List<BannerBean> data = null;
        JSONArray banners = null;
        if (group != null && wbBean != null) {
            banners = group.optJSONArray("items");
            if (!PluginUtils.isJsonArrayEmpty(banners)) {
                data = new ArrayList<BannerBean>();
                BannerBean bannerBean = null;
                JSONObject banner = null;
                for (int i = 0; i < banners.length(); i++) {
                    banner = banners.optJSONObject(i);
                    if (banner != null) {
                        bannerBean = new BannerBean();
                        bannerBean.id = banner.optString("id", "");
                        bannerBean.picUrl = banner.optString("pic_url", "");
                        bannerBean.openUrl = banner.optString("open_url", "");
                        bannerBean.picTitle = banner.optString("pic_title", "");
                        // A missing share_type defaults to ShareType.LIMIT.
                        bannerBean.shareType = banner.optInt("share_type", ShareType.LIMIT.value());
                        data.add(bannerBean);
                    }
                }
                wbBean.data = data;
            }
        }
        // When returnGroupWithEmptyData is false, as at every call shown, a group with no usable
        // banners returns null, so parseWorkBenchData drops it. When the flag is true, the header
        // bean is returned even without data.
        return returnGroupWithEmptyData ? wbBean : (ListUtil.isEmpty(data) ? null : wbBean);
    }

    /**
     * Unlike the other parsers, this one returns the header bean even when there are no items.
     * That lets an empty often section still appear in the list.
     */
    private static WBBean parseOften(JSONObject group) {
        WBBean wbBean = parseGroup(group);

        // The shared quick-entry list is cleared before the null checks, so a null group still
        // empties it.
        MySoftDataManager.getInstance().getMyQuickEntry().clear();
        if (group != null && wbBean != null) {
            JSONArray items = group.optJSONArray("items");
            if (!PluginUtils.isJsonArrayEmpty(items)) {
                JSONObject item = null;
                for (int i = 0; i < items.length(); i++) {
                    item = items.optJSONObject(i);
                    if (item != null) {
                        QuickEntryBean quickEntryBean = QuickEntryHttpService.parseQuickEntryBean(item);
                        if (quickEntryBean != null) {
                            // Every parsed entry is marked as real data and as selected before it
                            // goes into the shared list.
                            quickEntryBean.setViewType(DraggableGridAdapter.ItemType.REAL_DATA.value());
                            quickEntryBean.setSelect(true);
                            MySoftDataManager.getInstance().getMyQuickEntry().add(quickEntryBean);
                        }
                    }
                }
            }
            // With no entries, the section type becomes ADD_OFTEN (1) instead of OFTEN (2).
            if (ListUtil.isEmpty(MySoftDataManager.getInstance().getMyQuickEntry())) {
                wbBean.type = WBType.ADD_OFTEN.value();
            }
        }
        return wbBean;
    }

    /**
     * Depending on the group's layout_type, cards become either CardBean items under type CARD or
     * GridBean-wrapped items under type CARD_GRID.
     */
    private static WBBean parseCard(JSONObject group, boolean returnGroupWithEmptyData) {
        WBBean wbBean = parseGroup(group);
        List<Object> data = null;
        JSONArray banners = null;
        if (group != null && wbBean != null) {
            // The type is chosen before any items are read. It can change from the CARD value that
            // parseGroup set to CARD_GRID.
            if (isSupportCard(wbBean)) {
                wbBean.type = WBType.CARD.value();
                data = new ArrayList<Object>();
            } else {
                wbBean.type = WBType.CARD_GRID.value();
                data = new ArrayList<Object>();
            }
            banners = group.optJSONArray("items");
            if (!PluginUtils.isJsonArrayEmpty(banners)) {
                CardBean cardBean = null;
                JSONObject banner = null;
                for (int i = 0; i < banners.length(); i++) {
                    banner = banners.optJSONObject(i);
                    if (banner != null) {
                        cardBean = new CardBean();
                        cardBean.id = banner.optString("id", "");
                        cardBean.picUrl = banner.optString("pic_url", "");
                        cardBean.openUrl = banner.optString("open_url", "");
                        cardBean.picTitle = banner.optString("pic_title", "");
                        cardBean.shareType = banner.optInt("share_type", ShareType.LIMIT.value());
                        cardBean.appCode = banner.optString("app_code", "");
                        cardBean.moduleId = banner.optString("module_id", "");
                        cardBean.itemType = banner.optInt("item_type", 0);
                        // For an unsupported layout, each card is wrapped as a GridBean of type
                        // H5_APP so a grid can render it.
                        if (isSupportCard(wbBean)) {
                            data.add(cardBean);
                        } else {
                            data.add(new GridBean(GridType.H5_APP.value(), cardBean));
                        }
                    }
                }

                //在不支持Card的时候要加一个分组标题
                if (!isSupportCard(wbBean) && !ListUtil.isEmpty(data)) {
                    // Example: three cards with layout_type 99 produce four entries. Index 0 is
                    // the CATEGORY header and indexes 1 to 3 are the wrapped cards.
                    data.add(0, new GridBean(GridType.CATEGORY.value(), null));
                }
                wbBean.data = data;
            }
        }
        // data is allocated whenever the bean exists, so a group with an empty "items" array still
        // yields an empty list here. With the flag false, that group returns null.
        return returnGroupWithEmptyData ? wbBean : (ListUtil.isEmpty(data) ? null : wbBean);
    }

    /**
     * True only when layoutType equals one of the seven CardType constants. Because parseGroup
     * defaults a missing layout_type to CardType.FOUR, a group without that key counts as
     * supported.
     */
    private static boolean isSupportCard(WBBean wbBean) {
        return wbBean != null &&
                (wbBean.layoutType == CardType.ONE.value()
                || wbBean.layoutType == CardType.TWO.value()
                || wbBean.layoutType == CardType.THREE.value()
                || wbBean.layoutType == CardType.FOUR.value()
                || wbBean.layoutType == CardType.FIVE.value()
                || wbBean.layoutType == CardType.SIX.value()
                || wbBean.layoutType == CardType.SEVEN.value());
    }

    /**
     * Each item becomes a GridBean through parseAppBean. Non-object entries are skipped.
     */
    private static WBBean parseGrid(JSONObject group, boolean returnGroupWithEmptyData) {
        WBBean wbBean = parseGroup(group);
        List<Object> data = null;
        JSONArray banners = null;
        if (group != null && wbBean != null) {
            banners = group.optJSONArray("items");
            if (!PluginUtils.isJsonArrayEmpty(banners)) {
                data = new ArrayList<Object>();
                JSONObject banner = null;
                for (int i = 0; i < banners.length(); i++) {
                    banner = banners.optJSONObject(i);
                    if (banner != null) {
                        GridBean appBean = parseAppBean(banner);
                        data.add(appBean);
                    }
                }
                // The CATEGORY header at index 0 is added only when the group has a non-empty
                // group_name. An unnamed grid contains only app cells.
                if (!ListUtil.isEmpty(data) && !TextUtils.isEmpty(wbBean.groupName)) {
                    //在分组标题不为空的时候要加一个分组标题
                    data.add(0, new GridBean(GridType.CATEGORY.value(), null));
                }
                wbBean.data = data;
            }
        }
        return returnGroupWithEmptyData ? wbBean : (ListUtil.isEmpty(data) ? null : wbBean);
    }

    /**
     * Builds the header fields shared by every section type. The returned bean's data is left to
     * the caller.
     */
    private static WBBean parseGroup(JSONObject group) {
        WBBean wbBean = null;
        if (group != null) {
            try {
                String groupType = StringUtils.optString(group, "group_type");
                wbBean = new WBBean(serverType2ClientType(groupType), null);
                wbBean.groupName = group.optString("group_name", "");
                wbBean.groupIconUrl = group.optString("group_icon", "");
                // A missing layout_type defaults to CardType.FOUR, and a missing height_rate
                // defaults to 0.0.
                wbBean.layoutType = group.optInt("layout_type", CardType.FOUR.value());
                wbBean.heightRate = group.optDouble("height_rate", 0.0d);
            } catch (Exception e) {
                LogUtil.i(TAG, e.getMessage());
            }
        }
        return wbBean;
    }

    /**
     * Maps a server group_type to a WBType code without regard to case. For example, "card" gives
     * 5.
     */
    public static int serverType2ClientType(String groupType) {
        if (ServerGroupType.BANNER.value().equalsIgnoreCase(groupType)) {
            return WBType.BANNER.value();
        } else if (ServerGroupType.OFTEN.value().equalsIgnoreCase(groupType)) {
            return WBType.OFTEN.value();
        } else if (ServerGroupType.CARD.value().equalsIgnoreCase(groupType)) {
            return WBType.CARD.value();
        } else if (ServerGroupType.GRID.value().equalsIgnoreCase(groupType)) {
            return WBType.GRID.value();
        } else {
            // Null, empty or unknown strings fall back to GRID (3), because equalsIgnoreCase
            // returns false for a null argument.
            return WBType.GRID.value();
        }
    }

    /**
     * 解析应用数据
     *
     * @param app 应用数据
     */
    public static GridBean parseAppBean(JSONObject app) {
        // Expects a non-null object, since app.optInt and the other lookups are called on it
        // directly.
        GridBean result = new GridBean();
        OnlineBean onlineBean = new OnlineBean();
        onlineBean.setSuiteId(StringUtils.optString(app, "suite_id"));
        onlineBean.setSuiteName(StringUtils.optString(app, "suite_name"));
        onlineBean.setAppCode(StringUtils.optString(app, "app_code"));
        // A missing is_app defaults to the ordinal of IsAppType.MSG.
        onlineBean.setIsApp(app.optInt("is_app", IsAppType.MSG.ordinal()));
        onlineBean.setAppSecret(StringUtils.optString(app, "app_secret"));
        onlineBean.setAppName(StringUtils.optString(app, "app_name"));
        onlineBean.setAppDescription(StringUtils.optString(app, "app_description"));
        onlineBean.setOpenUrl(UriCodecUtil.dealUrl(StringUtils.optString(app, "open_url")));
        onlineBean.setAppIconUrl(UriCodecUtil.dealUrl(StringUtils.optString(app, "app_icon_url")));
        // A missing app_type defaults to H5_APP (0). The same value becomes the cell type below.
        onlineBean.setAppType(app.optInt("app_type", GridType.H5_APP.value()));

        onlineBean.setItemType(app.optInt("item_type", ItemType.APP.value()));
        onlineBean.setModuleId(app.optString("module_id", ""));

        // Native launch details are read only when a "native" object is present. Otherwise those
        // fields keep their defaults.
        JSONObject nativeObj = app.optJSONObject("native");
        if (nativeObj != null) {
            onlineBean.setBundleId(StringUtils.optString(nativeObj, "bundle_id"));
            onlineBean.setScheme(StringUtils.optString(nativeObj, "scheme"));
            onlineBean.setVersionName(StringUtils.optString(nativeObj, "version_name"));
            onlineBean.setAppStoreUrl(StringUtils.optString(nativeObj, "app_store_url"));
        }

        // The GridBean cell type is the app_type itself, so grid cells use GridType codes.
        result.type = onlineBean.getAppType();
        result.data = onlineBean;

        // When the app code equals this fixed code and the item is an app, not a module, its name
        // is saved in shared preferences under "work_report_app_name". Every other item leaves
        // that preference untouched.
        if ("20007".equalsIgnoreCase(onlineBean.getAppCode()) &&
                onlineBean.getItemType() == ItemType.APP.value()) {
            SpfUtil.setValue("work_report_app_name", onlineBean.getAppName());
        }
        return result;
    }
}
