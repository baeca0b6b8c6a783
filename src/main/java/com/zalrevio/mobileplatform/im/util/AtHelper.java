/*
 * Process-wide singleton that maps mention nicknames to IM user ids for the group chat input.
 * getInstance creates it lazily under a class lock, but the map itself is an unsynchronized
 * HashMap.
 */
package com.zalrevio.mobileplatform.im.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 群聊输入框中@的人：昵称 -> imUserId
 */
public class AtHelper {
    private static AtHelper instance;
    private final Map<String, String> toAt = new HashMap<>();

    private AtHelper() {
    }

    public static AtHelper getInstance() {
        synchronized (AtHelper.class) {
            if (instance == null) {
                instance = new AtHelper();
            }
            return instance;
        }
    }

    /**
     * 记录@的人
     *
     * @param name     昵称
     * @param imUserId IM用户id，ALL 表示全体成员
     */
    public void addToAt(String name, String imUserId) {
        // Adding a name again replaces its id, so each nickname maps to at most one id.
        toAt.put(name, imUserId);
    }

    public boolean containName(String name) {
        return toAt.containsKey(name);
    }

    public String getValue(String name) {
        return toAt.get(name);
    }

    public void clearToAt() {
        toAt.clear();
    }
}
