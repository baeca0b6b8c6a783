/*
 * Reloads the web page in front when this share action is chosen, and records the reload as an
 * analytics count event.
 */
package com.zalrevio.util;

import android.app.Activity;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.share.util.ShareHandler;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;

import org.json.JSONObject;

/**
 * @ClassName: RefreshShareHandler
 * @Description: 刷新页面按钮
 */
public class RefreshShareHandler extends ShareHandler {

    /**
     * Always reports true, so this handler always counts as registered.
     */
    @Override
    public boolean registered() {
        return true;
    }

    @Override
    public void doAction(ShareUtil.ShareContent shareContent) {
        // Only the activity returned by peek() on the activity manager's collection is considered.
        // If it is absent or not a WebAppActivity, nothing is reloaded and no event is sent.
        Activity activity = MyActivityManager.getActivityManager().getActivities().peek();
        if (activity != null && activity instanceof WebAppActivity) {
            WebAppActivity webAppActivity = (WebAppActivity) activity;
            webAppActivity.reload();
            try {
                JSONObject jsonObject = new JSONObject();
                // The event records share type 10 with the share title and URL, and is sent only
                // when shareContent is present; the reload above happens either way.
                jsonObject.put("share_type", 10);
                if (shareContent != null) {
                    jsonObject.put("title", shareContent.shareTitle);
                    jsonObject.put("url", shareContent.shareUrl);
                    AnalysisUtil.eventTriggered("20000" + "_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jsonObject);
                }
            } catch (Exception e) {
            }
        }
    }
}
