/*
 * Prepares server URLs for loading by percent-encoding the characters a URL cannot carry.
 */
package com.zalrevio.util;

import android.net.Uri;

/**
 * 服务器给的网址的处理
 */
public class UriCodecUtil {

    /**
     * 保留网址中的保留字符和已有的 %XX，把其他字符（中文、空格等）按 UTF-8 编码；null 得空串
     */
    public static String dealUrl(String url) {
        if (url == null) {
            return "";
        }
        // Because % is in the allowed set, an escape such as %20 passes through unchanged.
        return Uri.encode(url.trim(), ":/?#[]@!$&'()*+,;=%-._~");
    }
}
