/*
 * Names the kinds of rows in a contact list, each with an int code from 0 to 11, and turns a
 * stored code back into its constant.
 */
package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Decription 列表项类型
 */
public enum ItemType {
    ORG_ROOT(0),
    ORGANIZATION(1),
    DEPARTMENT(2),
    FREQUENT_CONTACT_TITLE(3),
    SERVER_CONTACT(4),
    LOCAL_CONTACT(5),
    DIVIDER(6),
    COLLECT(7),
    PHONE_CONTACTS(8),
    SEARCH_PANEL(9),
    DISCUSS(10),//显示讨论组
    COLLECT_TOP(11),
    ;

    public int value = 0;

    private ItemType(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by code.
     */
    public static ItemType valueOf(int value) {
        switch (value){
            case 0:return ORG_ROOT;
            case 1:return ORGANIZATION;
            case 2:return DEPARTMENT;
            case 3:return FREQUENT_CONTACT_TITLE;
            case 4:return SERVER_CONTACT;
            case 5:return LOCAL_CONTACT;
            case 6:return DIVIDER;
            case 7:return COLLECT;
            case 8:return PHONE_CONTACTS;
            case 9:return SEARCH_PANEL;
            case 10:return DISCUSS;
            case 11:return COLLECT_TOP;
            // Any code outside 0 to 11, such as -1 or 12, falls back to ORG_ROOT.
            default:return ORG_ROOT;
        }
    }

    public int value() {
        return this.value;
    }
}
