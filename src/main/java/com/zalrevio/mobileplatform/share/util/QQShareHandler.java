/*
 * Shares a link or a local image to QQ through the Tencent SDK. registered() must run first to
 * create the Tencent instance, and ShareUtil calls it while it builds the menu. doAction sends an
 * analytics event, then qqShare builds the SDK parameter Bundle from the content type and starts
 * the share with a new BaseUiListener. That listener is kept both in a field and in
 * MySoftDataManager. Every callback switches the language back through MultiLangUtil and clears
 * both references.
 */
package com.zalrevio.mobileplatform.share.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ分享处理类。
 */

public class QQShareHandler extends ShareHandler {

    private final String TAG = "QQShareHandler";

    private Tencent mTencent;
    private final String APP_ID_PRODUCT = "YOUR_QQ_APP_ID_PRODUCT";
    private final String APP_ID_TEST = "YOUR_QQ_APP_ID_TEST";
    /**
     * Set once, from the product ID, when the object is built; registered() passes it to
     * Tencent.createInstance.
     */
    private String APP_ID = APP_ID_PRODUCT;
    private Context context;

    private ShareUtil.PanelType panelType;

    public QQShareHandler(Context pContext, ShareUtil.PanelType panelType) {
        this.panelType = panelType;
        this.context = pContext;
    }

    @Override
    public void doAction(ShareUtil.ShareContent shareContent) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("share_type", 3);
            if (ShareUtil.PanelType.RECOMMEND == panelType) {
                AnalysisUtil.eventTriggered("20000_04_01", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jObj);
            } else if (ShareUtil.PanelType.SHARE == panelType && shareContent != null) {
                jObj.put("title", shareContent.shareTitle);
                jObj.put("url", shareContent.shareUrl);

                AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jObj);
            }
        } catch (Exception e) {
        }
        qqShare(shareContent);
    }

    @Override
    public boolean registered() {
        try {
            // Any exception leaves mTencent null, and qqShare then shows the failure toast instead
            // of calling the SDK.
            mTencent = Tencent.createInstance(APP_ID, MySoftDataManager.getInstance().getContext());
        } catch (Exception e) {
        }

        // Returns true even when creation failed, so ShareUtil keeps the QQ item in the menu.
        return true;
    }

    private void qqShare(ShareUtil.ShareContent shareContent) {

        // Null content gets here after the analytics step has run; it only shows the failure
        // toast.
        if (shareContent == null) {

            ToastUtil.showToastDefault(R.string.share_to_qq_friend_fail);
            return;
        }

        Bundle params = new Bundle();
        // Only WEB and IMAGE fill in request fields. Any other contentType sends a Bundle that
        // holds just appName and has no req_type.
        if (shareContent.contentType == ExtContentType.WEB.value()) {
            // 默认图文分享
            params.putInt("req_type", 1);

            params.putString("title", shareContent.shareTitle);//	分享标题
            params.putString("targetUrl", shareContent.shareUrl);//	跳转URL
            params.putString("imageUrl", shareContent.shareLogoUrl);//	分享图片
            params.putString("summary", shareContent.shareContent);//	内容摘要
        } else if (shareContent.contentType == ExtContentType.IMAGE.value()) {
            params.putString("imageLocalUrl", shareContent.imagePath);
            // 纯图片分享
            params.putInt("req_type", 5);
        }
        params.putString("appName", context.getString(R.string.share_back_yzs));
        // The activity peeked from the managed activity stack hosts the SDK share. Without that
        // activity, or without an SDK instance, the failure toast is shown.
        Activity activity = (Activity) MyActivityManager.getActivityManager().getActivities().peek();
        if (activity != null && mTencent != null) {
            // Each share gets a new listener, which replaces any earlier one in both places.
            baseUiListener = new BaseUiListener();
            MySoftDataManager.getInstance().setBaseUiListener(baseUiListener);
            mTencent.shareToQQ(activity, params, baseUiListener);
        } else {

            ToastUtil.showToastDefault(R.string.share_to_qq_friend_fail);
        }
    }

    private BaseUiListener baseUiListener;

    public class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            LogUtil.i(TAG, "onCancel");
            // Every callback starts with this call, so the language is switched back whatever the
            // outcome.
            MultiLangUtil.switchLang(context);
            baseUiListener = null;
            MySoftDataManager.getInstance().setBaseUiListener(baseUiListener);
        }

        @Override
        public void onComplete(Object response) {
            LogUtil.i(TAG, "onComplete");
            MultiLangUtil.switchLang(context);
            // Posting to the main looper lets the toast run 500 ms later, whichever thread
            // delivers the callback.
            new Handler(Looper.getMainLooper()).postDelayed(() -> ToastUtil.showToastDefault(R.string.share_to_qq_friend_success), 500);
            baseUiListener = null;
            MySoftDataManager.getInstance().setBaseUiListener(baseUiListener);
        }

        @Override
        public void onError(UiError e) {
            MultiLangUtil.switchLang(context);
            new Handler(Looper.getMainLooper()).postDelayed(() -> ToastUtil.showToastDefault(R.string.share_to_qq_friend_fail), 500);

            LogUtil.i(TAG, "onError:" + "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
            baseUiListener = null;
            MySoftDataManager.getInstance().setBaseUiListener(baseUiListener);
        }
    }
}
