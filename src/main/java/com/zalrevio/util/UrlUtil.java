/*
 * Splits the query of a URL into a map from name to value, without decoding anything.
 */
package com.zalrevio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 网址参数
 */
public class UrlUtil {

    /**
     * 网址 query 中的参数（未解码），没有参数时为空表
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        // The fragment after # is not part of the query, so a?x=1#top yields only x=1.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            // Empty pieces from && or a trailing & are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                params.put(pair, "");
            } else {
                // Only the first = splits, so a=b=c gives a mapped to b=c; a repeated name keeps
                // its last value.
                params.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return params;
    }
}
