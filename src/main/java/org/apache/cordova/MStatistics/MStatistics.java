/*
 * Cordova plugin that records analytics events sent from JavaScript. It handles only the
 * "buryingPoint" action: it reads one event object from the first argument, validates it, and
 * passes it to AnalysisUtil.eventTriggered as either a count event or a value event. The outcome
 * goes back through UIControl.sendCallBack, with code 0 on success and -1 when validation fails,
 * and any thrown exception goes to the callback's error channel.
 */
package org.apache.cordova.MStatistics;

import android.text.TextUtils;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.UIControl.UIControl;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打点统计插件
 */

public class MStatistics extends CordovaPlugin {


	/**
	 * Returns true for "buryingPoint" even when the event is rejected, because the error is
	 * already reported through the callback; any other action returns false.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
		
		if(action.equalsIgnoreCase("buryingPoint")) {
			
			try {
				
				// optJSONObject yields null for a missing or non-object first argument, so the
				// event falls through to the validation failure instead of throwing.
				JSONObject contentObj = args.optJSONObject(0);
				
				String eventId = "";
				int eventType = 0;
				JSONObject value = null;
				long startTime = 0;
				long endTime = 0;
				
				if(contentObj != null) {
					
					eventId = StringUtils.optString(contentObj, "eventId");
					
					// A missing eventType counts as a count event, so an object carrying only
					// eventId, value and startTime is accepted.
					eventType = contentObj.optInt("eventType", AnalysisUtil.EventType.EVENT_TYPE_COUNT.getValue());
					value = contentObj.optJSONObject("value");
					startTime = contentObj.optLong("startTime", 0);
					endTime = contentObj.optLong("endTime", 0);
				}
				
				// An event is rejected if eventId is empty, the type is neither count nor value,
				// value is missing or has no non-empty "appcode", or startTime is not positive.
				// Value events also need a positive endTime; for example, type VALUE with
				// startTime 1000 and endTime 0 fails.
				if(TextUtils.isEmpty(eventId) 
						|| (
								eventType != AnalysisUtil.EventType.EVENT_TYPE_COUNT.getValue() 
								&& eventType != AnalysisUtil.EventType.EVENT_TYPE_VALUE.getValue()
								)
						|| value == null 
						|| TextUtils.isEmpty(StringUtils.optString(value, "appcode"))
						|| startTime <= 0
						|| (eventType == AnalysisUtil.EventType.EVENT_TYPE_VALUE.getValue() && endTime <= 0)) {
					
					UIControl.sendCallBack(callbackContext, -1, "", PluginResult.Status.ERROR, false);
					return true;
				}
					
				if(eventType == AnalysisUtil.EventType.EVENT_TYPE_COUNT.getValue()) {
					
					// Count events always pass endTime 0, whatever the caller sent.
					AnalysisUtil.eventTriggered(eventId, AnalysisUtil.EventType.EVENT_TYPE_COUNT, value, startTime , 0);
					UIControl.sendCallBack(callbackContext, 0, "", PluginResult.Status.OK, false);
					
				}else if(eventType == AnalysisUtil.EventType.EVENT_TYPE_VALUE.getValue()) {
					
					AnalysisUtil.eventTriggered(eventId, AnalysisUtil.EventType.EVENT_TYPE_VALUE, value, startTime, endTime);
					UIControl.sendCallBack(callbackContext, 0, "", PluginResult.Status.OK, false);
				}
				
			}catch(Exception e) {
				
				// Guarded because the exception path reports through callbackContext directly
				// rather than through UIControl.
				if(callbackContext != null) {
					
					callbackContext.error(e.getMessage());
				}
			}
			return true;
		}
		
		return false;
	}
}
