// Stand-in for the forlong401 log library (com.forlong401.log.transaction), which no registry
// serves: writes log lines to logcat and, at level 3 and above, appends them with a timestamp to
// the log file (LogUtils.getLogFileName) on a background thread.
package com.forlong401.log.transaction.log.manager;

import android.content.Context;
import android.util.Log;

import com.forlong401.log.transaction.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogManager {

    private static final int LEVEL_LOGCAT = 1;
    private static final int LEVEL_FILE = 3;
    private static LogManager sManager;

    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LogManager");
        thread.setDaemon(true);
        return thread;
    });
    private Context mContext;

    private LogManager() {
    }

    public static synchronized LogManager getManager(Context context) {
        if (sManager == null) {
            sManager = new LogManager();
        }
        if (sManager.mContext == null && context != null) {
            sManager.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return sManager;
    }

    /**
     * @param traceInfo where the line was logged from
     * @param level     the log level in force (LogUtils.CURRENT_LOG_LEVEl)
     */
    public void log(String tag, String msg, String traceInfo, int level) {
        if (!LogUtils.DEBUG || level < LEVEL_LOGCAT) {
            return;
        }
        String line = traceInfo + ": " + msg;
        Log.i(tag, line);
        if (level >= LEVEL_FILE && mContext != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String entry = time + " " + tag + " " + line + "\n";
            mWriter.execute(() -> append(entry));
        }
    }

    private void append(String entry) {
        File file = new File(LogUtils.getLogFileName(mContext));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(entry);
        } catch (IOException e) {
            Log.w("LogManager", "cannot write " + file, e);
        }
    }
}
