/*
 * When the top tracked activity is a WebAppActivity, opens the feedback web page on the V3 address
 * and logs a count event with the share's title and URL. registered() always offers this target.
 */
package com.zalrevio.util;

import android.app.Activity;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.share.util.ShareHandler;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;

import org.json.JSONObject;

public class FeedbackShareHandler extends ShareHandler {

	@Override
	public void doAction(ShareUtil.ShareContent shareContent) {
		Activity topActivity = (Activity) MyActivityManager.getActivityManager().getActivities().peek();
		// With any other top activity, or none, nothing opens and no event is logged.
		if(topActivity != null && topActivity instanceof WebAppActivity) {
			WebAppActivity.jumpToWebPage(new JumpParam(topActivity, Constant.getV3AddressURL("/feedback/feedback/feedback")));
			try{
				JSONObject jsonObject = new JSONObject();
				// BrowserShareHandler logs the same event id with share_type 7, so this field
				// separates the two targets.
				jsonObject.put("share_type", 9);
				if(shareContent != null){
					jsonObject.put("title",shareContent.shareTitle);
					jsonObject.put("url",shareContent.shareUrl);
					AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jsonObject);
				}
			}catch (Exception e){}
		}
	}

	@Override
	public boolean registered() {
		return true;
	}
}
