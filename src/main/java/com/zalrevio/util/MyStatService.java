/*
 * Static pass-throughs to Baidu Mobile Stats' StatService, forwarding event, resume and pause
 * reports unchanged with the caller's Context.
 */
package com.zalrevio.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class MyStatService {

	public static void onEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}
	
	public static void onResume(Context context) {
		StatService.onResume(context);
	}
	
	public static void onPause(Context context) {
		StatService.onPause(context);
	}
}
