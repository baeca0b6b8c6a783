/*
 * Holds one language choice: a string resource id for its name, its language value, and whether it
 * is selected. The fields are public and mutable, so select can be flipped in place.
 */
package com.zalrevio.mobileplatform.mine.entity;

import com.zalrevio.mobileplatform.mine.MultiLangUtil;

/**
 * 多语言选项：名称（string 资源 id）、语言、是否选中
 */
public class LangItem {

    public int label;
    public MultiLangUtil.ENUM_LANGUAGE language;
    public boolean select;

    public LangItem(int label, MultiLangUtil.ENUM_LANGUAGE language, boolean select) {
        this.label = label;
        this.language = language;
        this.select = select;
    }
}
