package com.zalrevio.gray;

import org.json.JSONArray;

/**
 * 灰度功能获取结果的监听
 */
public interface GrayListener {

    /**
     * @param isSetGray 是否获取成功
     * @param gray      灰度功能列表，失败时为 null
     */
    void executeGray(boolean isSetGray, JSONArray gray);
}
