/*
 * Null-tolerant string helpers: most methods map null input to BLANK_STRING, 0 or a fixed fallback
 * instead of throwing. The JSON readers treat a missing key, an out-of-range index and a JSON null
 * alike.
 */
package com.zalrevio.common.util;

import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 字符串工具
 */
public class StringUtils {

    public static final String BLANK_STRING = "";

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isNull(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static String getNoneNullString(String str) {
        return str == null ? BLANK_STRING : str;
    }

    /**
     * 与 equalsIgnoreCase 一致的哈希：每个字符按 equalsIgnoreCase 的比较方式折叠大小写，null 为 0
     */
    public static int hashCodeIgnoreCase(String str) {
        int h = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                // Folding through upper case and then lower case matches how equalsIgnoreCase
                // compares characters, so strings that are equal under it hash the same. Example:
                // "Ab" and "aB" both hash to 31*97+98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(str.charAt(i)));
            }
        }
        return h;
    }

    /**
     * 同上，保留文本中的 span
     */
    public static CharSequence getNoneNullString(CharSequence str) {
        return str == null ? BLANK_STRING : str;
    }

    /**
     * 取 JSON 中的字符串，没有该字段或值为 null 时返回空串
     */
    public static String optString(JSONObject json, String key) {
        return optString(json, key, BLANK_STRING);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        // isNull is checked first because JSONObject.optString returns the text "null" for a JSON
        // null.
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    /**
     * 取 JSON 数组中的字符串，越界或值为 null 时返回空串
     */
    public static String optString(JSONArray array, int index) {
        if (array == null || index < 0 || index >= array.length() || array.isNull(index)) {
            return BLANK_STRING;
        }
        return array.optString(index, BLANK_STRING);
    }

    /**
     * null 排在最前，其余按 String.compareTo
     */
    public static int Compare(String str1, String str2) {
        if (str1 == null) {
            return str2 == null ? 0 : -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str1.compareTo(str2);
    }

    public static String UrlEncode(String str) {
        if (str == null) {
            return BLANK_STRING;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    public static int string2int(String str) {
        try {
            // Null, blank and non-numeric text, and values outside the int range, all give 0
            // through the caught exception. Example: " 12" gives 12.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 第 index 个字符，越界时为空串
     */
    public static String indexOf(String str, int index) {
        if (str == null || index < 0 || index >= str.length()) {
            return BLANK_STRING;
        }
        return String.valueOf(str.charAt(index));
    }

    /**
     * 去掉所有空白字符
     */
    public static String replaceAllBlank(String str) {
        if (str == null) {
            return BLANK_STRING;
        }
        // \s is a regex class, so tabs and line breaks are removed as well as spaces.
        return str.replaceAll("\\s", "");
    }

    /**
     * 换行改为 &lt;br/&gt;，经 Html.fromHtml 后换行仍在
     */
    public static String replaceNewLine(String str) {
        if (str == null) {
            return BLANK_STRING;
        }
        // \r\n is replaced first so a Windows line break becomes a single <br/> and leaves no
        // stray carriage return.
        return str.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /**
     * 转义 LIKE 的通配符，转义字符为 '/'（查询中写 escape '/'）
     */
    public static String sqliteEscape(String keyWord) {
        if (keyWord == null) {
            return BLANK_STRING;
        }
        // The escape character is doubled first, because doubling it last would also double the
        // slashes added for % and _. Example: "5%_a/b" becomes "5/%/_a//b".
        return keyWord.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }

    /**
     * 光标在 before 的 location 处，返回 after（只增减了空格）中对应的位置：
     * 光标前的非空格字符个数不变
     */
    public static int getSelection(String before, String after, int location) {
        if (before == null || after == null) {
            return location;
        }
        // Example: before "13812345678", after "138 1234 5678", location 5. Five non-space
        // characters are counted, and the scan of after stops past "138 12", so the result is 6.
        int count = 0;
        for (int i = 0; i < location && i < before.length(); i++) {
            if (before.charAt(i) != ' ') {
                count++;
            }
        }
        int index = 0;
        while (index < after.length() && count > 0) {
            if (after.charAt(index) != ' ') {
                count--;
            }
            index++;
        }
        return index;
    }

    /**
     * value 的 32 进制文本（0-9a-v），左补 0 到 length 位
     */
    public static String get32StringFromLong(long value, int length) {
        // Padding only lengthens, and a longer result is not truncated. Example: value 33 with
        // length 4 gives "0011".
        StringBuilder sb = new StringBuilder(Long.toString(value, 32));
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String formatKeyValue(String key, String value) {
        return "[" + key + ":" + value + "] ";
    }

    public static String requestParams2Str(RequestParams params) {
        return params == null ? BLANK_STRING : params.toString();
    }

    /**
     * 请求体的文本；只读可重复读取的请求体，其他的不读以免被消耗
     */
    public static String httpEntity2Str(HttpEntity entity) {
        if (entity == null) {
            return BLANK_STRING;
        }
        // A non-repeatable entity can be read only once, so reading it here would leave nothing
        // for its real consumer. It is described by toString instead.
        if (!entity.isRepeatable()) {
            return entity.toString();
        }
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (Exception e) {
            return entity.toString();
        }
    }
}
