/*
 * Reloads the page when the activity peeked from the managed activity stack is a WebAppActivity,
 * and does nothing otherwise; registered() always keeps the item.
 */
package com.zalrevio.mobileplatform.share.util;

import android.app.Activity;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;

/**
 * 刷新
 */

public class RefreshShareHandler extends ShareHandler {

	@Override
	public void doAction(ShareUtil.ShareContent shareContent) {
		Activity activity = (Activity) MyActivityManager.getActivityManager().getActivities().peek();
		if (activity != null && activity instanceof WebAppActivity) {
			WebAppActivity curActivity = (WebAppActivity) activity;
			curActivity.reload();
		}
	}

	@Override
	public boolean registered() {
		return true;
	}

}
