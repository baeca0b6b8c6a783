/*
 * Two shared string key constants.
 */
package com.zalrevio.util;

public interface Constants {
	String LAST_USE_WZS_TIME = "lastUseWzsTime";
	String USER_INFO_GUIDE_TIPS = "userInfoGuideTip";
}
