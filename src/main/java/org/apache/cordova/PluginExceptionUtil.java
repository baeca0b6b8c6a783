/*
 * Reports plugin failures to Bugly as caught exceptions without crashing the app. Each public
 * method packs a code, a message, the current time and a function label into a JSON object. The
 * object's string form becomes the message of a new PluginException, which goes to
 * CrashReport.postCatchedException.
 */
package org.apache.cordova;

import com.zalrevio.common.util.DateFormatUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

public class PluginExceptionUtil {
    private static JSONObject buildDetailMessage(int code, String message, String timestamp, String function, JSONObject extra) {
        JSONObject obj = new JSONObject();
        // A failing put is only printed, so callers still get the fields added before it.
        try {
            obj.put("code", code);
            obj.put("message", message);
            obj.put("timestamp", timestamp);
            obj.put("function", function);
            if (extra != null) {
                obj.put("extra", extra);
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return obj;
    }

    /**
     * Works like pluginCommonException, with the function label fixed to the photo album plugin.
     */
    public static void pluginPhotoException(int code ,String message){
        PluginException exception = new PluginException(buildDetailMessage(code, message, DateFormatUtil.getMillisCurrentTime(), "相册(插件)", null).toString());
        CrashReport.postCatchedException(exception);
    }

    public static void pluginCommonException(int code ,String message, String function){
        PluginException exception = new PluginException(buildDetailMessage(code, message, DateFormatUtil.getMillisCurrentTime(), function, null).toString());
        CrashReport.postCatchedException(exception);
    }


}
