/*
 * Copies the share URL to the clipboard and confirms it with a toast, after sending an analytics
 * count event whose fields depend on the panel type.
 */
package com.zalrevio.mobileplatform.share.util;

import android.content.Context;

import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import org.json.JSONObject;

/**
 * 复制链接到剪贴板
 */

public class CopyShareHandler extends ShareHandler {

    private Context context;

    private ShareUtil.PanelType panelType;

    public CopyShareHandler(Context pContext, ShareUtil.PanelType panelType) {
        this.panelType = panelType;
        context = pContext;
    }

    @Override
    public void doAction(ShareUtil.ShareContent shareContent) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("share_type", 4);
            // RECOMMEND panels log only share_type 4. SHARE panels also log the title and URL, but
            // only when content is present. Other panel types log nothing.
            if (ShareUtil.PanelType.RECOMMEND == panelType) {
                AnalysisUtil.eventTriggered("20000_04_01", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jObj);
            } else if (ShareUtil.PanelType.SHARE == panelType && shareContent != null) {
                jObj.put("title", shareContent.shareTitle);
                jObj.put("url", shareContent.shareUrl);

                AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jObj);
            }
        } catch (Exception e) {
        }
        // This sits outside the try, so an analytics failure never blocks the copy; null content
        // copies nothing and shows no toast.
        if (shareContent != null) {

            ViewUtil.setClipText(shareContent.shareUrl);
            ToastUtil.showToastDefault(R.string.copy_already);
        }
    }

    @Override
    public boolean registered() {
        return true;
    }

}
