/*
 * Logs a count event with the share's title and URL, then opens that URL in an external browser
 * from the topmost tracked activity. registered() offers this target only when the device can
 * resolve an http view intent.
 */
package com.zalrevio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.share.util.ShareHandler;
import com.zalrevio.mobileplatform.share.util.ShareUtil;

import org.json.JSONObject;

public class BrowserShareHandler extends ShareHandler {

	@Override
	public void doAction(ShareUtil.ShareContent shareContent) {
		// Takes the most recent entry of the activity stack kept by MyActivityManager. The cast
		// requires that entry to be an Activity.
		Activity topActivity = (Activity) MyActivityManager.getActivityManager().getActivities()
				.peek();
		if (topActivity == null || shareContent == null) {
			return;
		}
		// Analytics errors are swallowed so that the browser still opens.
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("share_type", 7);
			if(shareContent != null){
				jsonObject.put("title",shareContent.shareTitle);
				jsonObject.put("url",shareContent.shareUrl);
				AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jsonObject);
			}
		}catch (Exception e){}
		IntentUtil.openBrowser(topActivity, shareContent.shareUrl);
	}

	/**
	 * Offered only when some activity can handle an http ACTION_VIEW intent.
	 */
	@Override
	public boolean registered() {
		// A bare http URI is enough for the resolver to match activities that handle that scheme,
		// which is what browsers register for.
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setData(Uri.parse("http://"));
		if(!IntentUtil.isFound(MySoftDataManager.getInstance().getContext(), testIntent)){
			return false;
		}
		return true;
	}
}
