/*
 * One row of member-selection lists. data has no fixed type, so readers must cast it according to
 * type.
 */
package com.zalrevio.mobileplatform.im.entity;

/**
 * 选择成员、创建讨论组列表中的一项
 */
public class ItemBean {
    public int type = DataType.PERSON.value();//DataType的值
    /**
     * PERSON为DetailUserInfo，ALL_SELECT为Boolean(是否全选)，HISTORY_DISCUSS为DiscussGroupInfo，
     * HISTORY_DISCUSS_CATEGORY为String
     */
    public Object data;
    public String groupName = "";//分组名字
    public boolean allJoined = false;//分组中的成员是否都已加入讨论组
}
