/*
 * Forwards messages, formatted text and exception stack traces to a LogManager obtained from the
 * shared application context. Each entry is tagged with the given tag or a class's full name, plus
 * the calling class, method and line. UpdateLogLevel uses two stored preferences and
 * Constants.userMode to decide whether logging is on and at which LogUtils level; every i overload
 * passes that current level along. A null tag, class, message or exception makes a call do
 * nothing.
 */
package com.zalrevio.common.util;

import android.util.Log;

import com.forlong401.log.transaction.log.manager.LogManager;
import com.forlong401.log.transaction.utils.LogUtils;
import com.zalrevio.common.MySoftCommonDataManager;

/**
 * 日志记录的公共方法
 *
 */
public class LogUtil {

    public static void i(String TAG, String msg) {
        if (null != TAG && null != msg) {
            String content = msg;

            // The manager is looked up on every call from the context held by
            // MySoftCommonDataManager, so that context has to be set before logging.
            LogManager.getManager(MySoftCommonDataManager.getInstance().getContext()).log(TAG, content, getTraceInfo(), LogUtils.CURRENT_LOG_LEVEl);


        }
    }

    public static void i(String TAG, String msg, Object... args) {
        if (null != TAG && null != msg) {
            // msg is a format pattern, so a literal percent sign must be written as %%, and a
            // pattern that does not match args throws.
            String content = String.format(msg, args);
            LogManager.getManager(MySoftCommonDataManager.getInstance().getContext()).log(TAG, content, getTraceInfo(), LogUtils.CURRENT_LOG_LEVEl);
        }
    }

    public static void i(String TAG, Exception e) {
        if (null != TAG && null != e) {
            LogManager.getManager(MySoftCommonDataManager.getInstance().getContext()).log(TAG, Log.getStackTraceString(e), getTraceInfo(), LogUtils.CURRENT_LOG_LEVEl);
        }
    }

    public static void i(Class<?> clazz, Exception e) {
        if (null != clazz && null != e) {
            LogManager.getManager(MySoftCommonDataManager.getInstance().getContext()).log(TAG(clazz), Log.getStackTraceString(e), getTraceInfo(), LogUtils.CURRENT_LOG_LEVEl);
        }
    }

    public static void i(Class<?> clazz, String msg) {
        if (null != clazz && null!=msg) {
            LogManager.getManager(MySoftCommonDataManager.getInstance().getContext()).log(TAG(clazz), msg, getTraceInfo(), LogUtils.CURRENT_LOG_LEVEl);
        }
    }

    public static void i(Class<?> clazz, String msg, Object... args) {
        if (null != clazz && null != msg) {
            String content = String.format(msg, args);
            LogManager.getManager(MySoftCommonDataManager.getInstance().getContext()).log(TAG(clazz), content, getTraceInfo(),
                    LogUtils.CURRENT_LOG_LEVEl);
        }
    }


    private static String TAG(Class<?> clazz) {
        return clazz.getName();
    }

    public static void UpdateLogLevel() {

        // Both flags are read with a false default and cast to Boolean, so the stored values must
        // be booleans.
        boolean U_IS_SHOW_DEALOPTION = (Boolean) SpfUtil.getValue("is_develop_option_visible", false);

        boolean U_IS_ENABLE_LOG_OUTPUTFILE = (Boolean) SpfUtil.getValue("is_enable_log_to_file", false);

        // Logging starts out enabled; only the last branch turns it off.
        LogUtils.DEBUG = true;


        // Level 3 needs both developer options and file logging; otherwise the IDE or TESTIN user
        // modes get level 1, and every other case switches DEBUG off and leaves the previous level
        // in place.
        if (U_IS_SHOW_DEALOPTION && U_IS_ENABLE_LOG_OUTPUTFILE) {
            LogUtils.CURRENT_LOG_LEVEl = 3;
        }else if (Constants.USER_MODE.IDE == Constants.userMode || Constants.USER_MODE.TESTIN == Constants.userMode) {
            // 集成开发或者 testin 第三方测试环境下，也要输出 log.
            LogUtils.CURRENT_LOG_LEVEl = 1;
        } else {
            LogUtils.DEBUG = false;
        }
    }

    private static String getTraceInfo() {
        // Frame 0 is getTraceInfo and frame 1 is the i overload, so index 2 is the method that
        // called i; adding another wrapper layer would shift it.
        StringBuffer sb = new StringBuffer();
        // 堆栈集合
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // 类名
        String className = stackTrace[2].getClassName();
        // Keeps only the simple class name, so "com.a.Foo" becomes "Foo".
        className = className.lastIndexOf('.') >= 0 ? className.substring(className.lastIndexOf('.') + 1) : className;
        // 方法名
        String methodName = stackTrace[2].getMethodName();
        // 行号
        int lineNumber = stackTrace[2].getLineNumber();

        // Produces text such as "Foo->bar()->42".
        sb.append(className).append("->").append(methodName).append("()->").append(lineNumber);

        return sb.toString();
    }
}
