/*
 * Normalises server time strings by text replacement only and parses nothing, so input that
 * matches none of the patterns comes back trimmed with only the separator changes applied.
 */
package com.zalrevio.util;

/**
 * 服务器时间的处理
 */
public class DateUtil {

    /**
     * 把服务器给的时间整理成 yyyy-MM-dd HH:mm:ss：斜杠与 T 分隔换成横杠与空格，去掉毫秒和时区，
     * 缺少的秒、时分秒补 0。如 "2024/01/31 08:05" 得 "2024-01-31 08:05:00"。null 得空串。
     */
    public static String preProcessTime(String time) {
        if (time == null) {
            return "";
        }
        // T is replaced only between two digits.
        String result = time.trim().replace('/', '-').replaceAll("(\\d)T(\\d)", "$1 $2");
        // 毫秒与时区
        result = result.replaceAll("(\\d{1,2}:\\d{1,2}:\\d{1,2})[.,]\\d+", "$1");
        // Only a trailing Z or a numeric offset such as +0800 or +08:00 is removed, together with
        // any spaces before it.
        result = result.replaceAll("\\s*(Z|[+-]\\d{2}:?\\d{2})$", "");
        if (result.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            result = result + " 00:00:00";
        } else if (result.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}")) {
            result = result + ":00";
        }
        return result;
    }
}
