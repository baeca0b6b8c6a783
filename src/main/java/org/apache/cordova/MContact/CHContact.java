/*
 * Holds settings for picking contacts: the maximum selection count, the prompt shown when that
 * limit is exceeded, and the activity to return to.
 */
package org.apache.cordova.MContact;

import android.app.Activity;

import com.zalrevio.weizhushou.R;

public class CHContact {

	// 选人结果无效的标志
	public static final int INVALID = 0;

	/**
	 * 用于设置选人的最大数量
	 */
	private int max = 0;

	/**
	 * 超过最大选人数量的提示语
	 */
	private String limitTips = "";

	private Activity goBackActivity;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getLimitTips() {
		return limitTips;
	}

	public void setLimitTips(String limitTips) {
		this.limitTips = limitTips;
	}

	public Activity getGoBackActivity() {
		return goBackActivity;
	}

	public void setGoBackActivity(Activity goBackActivity) {
		this.goBackActivity = goBackActivity;

		// A non-null activity replaces any earlier limitTips with the plugin_user_count_limit
		// string resource.
		if (goBackActivity != null) {
			limitTips = goBackActivity
					.getString(R.string.plugin_user_count_limit);
		}
	}

}
