// Stand-in for the forlong401 log library (com.forlong401.log.transaction), which no registry
// serves: the switches read by LogManager and the path of the log file.
package com.forlong401.log.transaction.utils;

import android.content.Context;

import java.io.File;

public class LogUtils {

    /** Nothing is logged while this is false. */
    public static boolean DEBUG = false;

    /** 1 and above: lines go to logcat; 3 and above: they are also appended to the log file. */
    public static int CURRENT_LOG_LEVEl = 0;

    private LogUtils() {
    }

    public static String getLogFileName(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        return new File(dir, "log.txt").getAbsolutePath();
    }
}
