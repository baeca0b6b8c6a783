/*
 * Builds the share menu for one piece of content and shows it in a panel. The constructor fixes
 * the content, a ShareWay bitmask and a PanelType. Each open method dismisses any panel still
 * showing, rebuilds shareMenuItems through initShareItem, and then shows a SharePanel,
 * ScreenShotSharePanel or WorkBenchTipSharePanel with the result. initShareItem picks items by
 * page state, bitmask bits and panel type, then drops those whose handler's registered() returns
 * false. The sharePanel, shareMenuItems and shareContent fields carry this state between calls, so
 * one instance holds at most one panel at a time.
 */
package com.zalrevio.mobileplatform.share.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.db.entity.CollectEntity;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.share.widget.ISharePanel;
import com.zalrevio.mobileplatform.share.widget.ScreenShotSharePanel;
import com.zalrevio.mobileplatform.share.widget.SharePanel;
import com.zalrevio.mobileplatform.share.widget.WorkBenchTipSharePanel;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.BrowserShareHandler;
import com.zalrevio.util.FeedbackShareHandler;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.cordova.CordovaActivity;

public class ShareUtil {
    /**
     * Both caches are turned on, so the logo fetched by initShareLogoUrlImg is kept after the
     * load.
     */
    private DisplayImageOptions options;
    /**
     * Bitmask of ShareWay values. For example, WEIXIN|QQ = 5 on a finished page in a SHARE panel
     * yields at most the collect, WEIXIN and QQ items, because collect is not gated by any bit.
     */
    private int shareWay;

    private PanelType panelType;

    public ShareUtil(ShareContent shareContent, int shareWay, PanelType pPanelType) {
        this.shareContent = shareContent;
        this.shareWay = shareWay;
        this.panelType = pPanelType;
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * The load has no listener, so its only effect is that the loader fetches and caches the logo;
     * an empty or missing URL skips it.
     */
    private void initShareLogoUrlImg(ShareContent shareContent) {
        if (shareContent != null && !TextUtils.isEmpty(shareContent.shareLogoUrl)) {
            MyApplication.getInstance().imageLoader.loadImage(shareContent.shareLogoUrl, options, null);
        }
    }

    /**
     * Assumes a finished page, so every item gated by page state can be offered.
     */
    public void openShare(Context context) {
        this.openShare(context, CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value());
    }

    /**
     * For any state other than ON_PAGE_FINISHED or ON_RECEIVED_ERROR, only the change-font,
     * feedback and refresh items can be built.
     */
    public void openShare(Context context, int state) {
        initShareLogoUrlImg(shareContent);
        // A panel that is still showing is dismissed first, so the new one does not open on top of
        // it.
        if (sharePanel != null && sharePanel.isShowing()) {
            sharePanel.dismiss();
            sharePanel = null;
        }
        initShareItem(context, shareWay, state);
        Activity activity = (Activity) MyActivityManager.getActivityManager().getActivities().peek();
        // An empty list ends in the share_init_fail toast instead of a panel; for example, a
        // RECOMMEND panel with shareWay 0 on a finished page.
        if (activity != null && !ListUtil.isEmpty(shareMenuItems)) {
            sharePanel = new SharePanel(activity, shareContent);
            sharePanel.showPanel(shareMenuItems);
            if(panelType == PanelType.RECOMMEND){
                sharePanel.setTitle(R.string.share_panel_recommend);
            } else if (panelType == PanelType.WORK_REPORT_SHARE) {
                sharePanel.setTitle(R.string.wr_share_report_panel_title);
            }else{
                Activity curActivity = MyActivityManager.getActivityManager().getTopActivity();
                if(curActivity != null && curActivity instanceof WebAppActivity) {
                    WebAppActivity webActivity = (WebAppActivity) curActivity;
                    sharePanel.setTitle(curActivity.getResources()
                            .getString(R.string.share_panel_share, webActivity.getHost()));
                }
            }
        } else {
            ToastUtil.showToastDefault(R.string.share_init_fail);
        }

    }


    /**
     * Unlike openShare, this preloads no logo, sets no title and shows no toast when the list
     * comes out empty.
     */
    public void openScreenShotShare(Activity activity) {
        if (sharePanel != null && sharePanel.isShowing()) {
            sharePanel.dismiss();
            sharePanel = null;
        }
        initShareItem(activity.getBaseContext(), shareWay, CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value());
        if (activity != null && !ListUtil.isEmpty(shareMenuItems)) {
            sharePanel = new ScreenShotSharePanel(activity, shareContent);
            sharePanel.showPanel(shareMenuItems);
        }

    }

    /**
     * Same flow as openScreenShotShare, but with a WorkBenchTipSharePanel.
     */
    public void openWorkBenchTipShare(Activity activity) {
        if (sharePanel != null && sharePanel.isShowing()) {
            sharePanel.dismiss();
            sharePanel = null;
        }
        initShareItem(activity.getBaseContext(), shareWay, CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value());
        if (activity != null && !ListUtil.isEmpty(shareMenuItems)) {
            sharePanel = new WorkBenchTipSharePanel(activity, shareContent);
            sharePanel.showPanel(shareMenuItems);
        }

    }

    /**
     * The panel this instance last showed; it is checked before each open so it can be dismissed.
     */
    private ISharePanel sharePanel;

    /**
     * Rebuilt from scratch by every initShareItem call.
     */
    private ArrayList<ShareMenuItem> shareMenuItems;

    private ShareContent shareContent;

    /**
     * Mutable content holder read by the panels and handlers. The public constructor passes both
     * URLs through UriCodecUtil.dealUrl, while fields set later, such as imagePath, contentType
     * and collect, are stored as given. contentType defaults to WEB, imagePath to empty and
     * collect to null.
     */
    public static class ShareContent {
        private ShareContent() {
        }

        public ShareContent(String p_shareTitle, String p_shareContent, String p_shareUrl, int p_shareLogoId, String shareLogoUrl) {
            this.shareTitle = p_shareTitle;
            this.shareContent = p_shareContent;
            this.shareUrl = UriCodecUtil.dealUrl(p_shareUrl);
            this.shareLogoId = p_shareLogoId;
            this.shareLogoUrl = UriCodecUtil.dealUrl(shareLogoUrl);
        }

        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareLogoUrl = "";
        public int shareLogoId;
        public String imagePath = "";
        public int contentType = ExtContentType.WEB.value();
        public CollectEntity collect = null;
    }

    /**
     * Filters the list in place through the iterator, which allows removal during the loop. Each
     * handler's registered() runs on every open and can have side effects; QQShareHandler, for
     * example, creates its SDK instance there.
     */
    private void registered(ArrayList<ShareMenuItem> shareMenuItems) {
        if (!ListUtil.isEmpty(shareMenuItems)) {
            for (Iterator<ShareMenuItem> it = shareMenuItems.iterator(); it.hasNext(); ) {
                ShareMenuItem item = it.next();
                boolean result = item.mShareHandler.registered();
                if (!result) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Items are added in a fixed order: collect, YZS, WEIXIN, WEIXINPYQ, QQ, browser, copy, change
     * font, feedback, refresh. The first seven need the page to have finished or failed loading;
     * the last three do not.
     */
    private void initShareItem(Context context, int shareWay, int pageState) {
        shareMenuItems = new ArrayList<ShareMenuItem>();

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            // Collect is offered only on plain SHARE panels and ignores the shareWay bits.
            if (panelType != PanelType.RECOMMEND && panelType != PanelType.WORK_REPORT_SHARE && panelType != PanelType.SCREEN_SHOT_SHARE) {
                String collectLabel = context.getString(R.string.collect);
                // A collect record with an id other than -1 turns the label into cancel. With no
                // record, the add label stays and CollectHandler receives null.
                if (shareContent.collect != null && shareContent.collect.collectId != -1) {
                    collectLabel = context.getString(R.string.collect_cancel);
                }
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_panel_collect, collectLabel, 0, new CollectHandler(shareContent.collect)));
            }
        }

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            // YZS needs all of these together: its bit, a panel other than RECOMMEND, the main
            // page already shown, and IM enabled.
            if (panelType != PanelType.RECOMMEND && (shareWay & ShareWay.YZS.value()) != 0 && MySoftCommonDataManager.getInstance().isMainPageShowed() && ImHelper.enableIM()) {
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_yzs_share, context.getString(R.string.share_yzs), 0, new YzsShareHandler()));
            }
        }

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            if ((shareWay & ShareWay.WEIXIN.value()) != 0) {
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_weixin, context.getString(R.string.share_wx_f), 0, new WXShareHandler(context, 0, panelType)));
            }
        }

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            if ((shareWay & ShareWay.WEIXINPYQ.value()) != 0) {
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_weixin_friend, context.getString(R.string.share_wx_q), 0, new WXShareHandler(context, 1, panelType)));
            }
        }

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            if ((shareWay & ShareWay.QQ.value()) != 0) {
                QQShareHandler qqShareHandler = new QQShareHandler(context, panelType);
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_qq, context.getString(R.string.share_qq_f), 0, qqShareHandler));
            }
        }

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            // Browser and copy are left out of screenshot panels.
            if ((shareWay & ShareWay.BROWSER.value()) != 0 && panelType != PanelType.SCREEN_SHOT_SHARE) {
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_browser, context.getString(R.string.share_open_in_browser), 0, new BrowserShareHandler()));
            }
        }

        if (pageState == CordovaActivity.PAGE_STATE.ON_PAGE_FINISHED.value()
                || pageState == CordovaActivity.PAGE_STATE.ON_RECEIVED_ERROR.value()) {
            if ((shareWay & ShareWay.COPY.value()) != 0 && panelType != PanelType.SCREEN_SHOT_SHARE) {
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_copy_stick, context.getString(R.string.share_copy_link), 1, new CopyShareHandler(context, panelType)));
            }
        }

        // From here on page state is not checked, so the next three items can appear for any page
        // state.
        if ((shareWay & ShareWay.CHANGE_FONT.value()) != 0 && panelType != PanelType.SCREEN_SHOT_SHARE) {
            shareMenuItems.add(new ShareMenuItem(R.drawable.icon_change_font, context.getString(R.string.share_set_text_size), 1, new ChangeFontHandler()));
        }

        if ((shareWay & ShareWay.FEEDBACK.value()) != 0 && panelType != PanelType.SCREEN_SHOT_SHARE) {
            // Both branches use the feedback icon; the HIDE-TUCAO gray flag only swaps the label
            // and the handler.
            if (!GrayUtil.hasGray("HIDE-TUCAO")) {
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_feedback, context.getString(R.string.mine_tu_cao), 1, new TuCaoHandler()));
            }else{
                shareMenuItems.add(new ShareMenuItem(R.drawable.icon_feedback, context.getString(R.string.share_feed), 1, new FeedbackShareHandler()));
            }
        }


        if ((shareWay & ShareWay.REFRESH.value()) != 0 && panelType != PanelType.SCREEN_SHOT_SHARE) {
            // This is com.zalrevio.util.RefreshShareHandler, not the RefreshShareHandler in this
            // package.
            shareMenuItems.add(new ShareMenuItem(R.drawable.icon_refresh, context.getString(R.string.share_refresh), 1, new com.zalrevio.util.RefreshShareHandler()));
        }
        // 移除 registered() 返回 false 的菜单项
        registered(shareMenuItems);
    }

    /** 分享方式，按位组合 */
    public enum ShareWay {
        /**
         * Each constant is one distinct bit, so values can be ORed together and tested with &.
         */
        WEIXIN(1),
        WEIXINPYQ(2),
        QQ(4),
        BROWSER(8),
        COPY(16),
        REFRESH(32),
        CHANGE_FONT(64),
        FEEDBACK(128),
        YZS(256),
        /**
         * ALL is the OR of the nine bits above: 1+2+4+…+256 = 511.
         */
        ALL(WEIXIN.value() | WEIXINPYQ.value() | QQ.value() | BROWSER.value() | COPY.value() | REFRESH.value() | CHANGE_FONT.value() | FEEDBACK.value() | YZS.value());

        public int value = 0;

        ShareWay(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Decides the panel title, which items initShareItem offers and which analytics event the
     * handlers send.
     */
    public enum PanelType {
        SHARE,
        RECOMMEND,
        SCREEN_SHOT_SHARE,
        WORK_REPORT_SHARE
    }
}
