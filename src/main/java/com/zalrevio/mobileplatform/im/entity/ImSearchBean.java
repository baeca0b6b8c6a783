/*
 * Wraps one search result, either a contact-selection String or a chat EMMessage, with highlight
 * text, and defines equality and hashing on its key.
 */
package com.zalrevio.mobileplatform.im.entity;

import com.hyphenate.chat.EMMessage;
import com.zalrevio.common.util.StringUtils;

public class ImSearchBean {
    public ImSearchType itemType = ImSearchType.SELECTION;//搜索类型
    public String hm = "";//高亮信息
    public Object data;//数据 当itemType为SELECTION时，Object为String，当itemType为CONTENT时，Object为EMMessage

    public ImSearchBean(ImSearchType type, Object data) {
        this.itemType = type;
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ImSearchBean))
            return false;

        ImSearchBean bean = (ImSearchBean) obj;

        // Equal only when both beans have the same type and keys matching ignoring case; a
        // SELECTION bean never equals a CONTENT bean.
        return (bean.itemType == ImSearchType.SELECTION && itemType == ImSearchType.SELECTION && ((String) bean.data).equalsIgnoreCase((String) data))
                || (bean.itemType == ImSearchType.CONTENT && itemType == ImSearchType.CONTENT && ((EMMessage) bean.data).getMsgId().equalsIgnoreCase(((EMMessage) data).getMsgId()));
    }

    @Override
    public int hashCode() {
        String key = null;
        if (itemType == ImSearchType.SELECTION && data instanceof String) {
            key = (String) data;
        } else if (itemType == ImSearchType.CONTENT && data instanceof EMMessage) {
            key = ((EMMessage) data).getMsgId();
        }
        // Example: SELECTION with data "abc" gives 31 times SELECTION.hashCode() plus the
        // case-ignoring hash of "abc"; data that does not match its type hashes with key null.
        return 31 * (itemType == null ? 0 : itemType.hashCode()) + StringUtils.hashCodeIgnoreCase(key);
    }
}
