/*
 * Shows a text-size panel on the top activity, turns each chosen level into the web page's text
 * zoom when that activity is a WebAppActivity, and sends an analytics count event with share_type
 * 8. Without a top activity nothing happens, and registered() always keeps the item in the menu.
 */
package com.zalrevio.mobileplatform.share.util;

import android.app.Activity;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.widget.ChangeFontPanel;

import org.json.JSONObject;

/**
 * 调整字号处理类
 */

public class ChangeFontHandler extends ShareHandler {

	@Override
	public void doAction(ShareUtil.ShareContent shareContent) {
        Activity activity = MyActivityManager.getActivityManager().getTopActivity();
        if (activity != null) {
            ChangeFontPanel panel = new ChangeFontPanel(activity);
            panel.showPanel();
            // The listener holds on to the activity found above, so levels picked later still go
            // to that activity; on any other activity type the choice is ignored.
            panel.setLevelChangelistener((level) ->{
                if(activity instanceof WebAppActivity){
                    WebAppActivity webAppActivity = (WebAppActivity) activity;
                    webAppActivity.setTextZoom(level);
                }
            });


            JSONObject jObj = null;
            try {
                jObj = new JSONObject();
                jObj.put("share_type", 8);
                // Without share content no event is sent, and any JSON exception is swallowed
                // after the panel is already showing.
                if(shareContent!=null){
                    jObj.put("title", shareContent.shareTitle);
                    jObj.put("url", shareContent.shareUrl);

                    AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jObj);
                }
            } catch (Exception e) {
            }
        }
	}

	@Override
	public boolean registered() {
		return true;
	}

}
