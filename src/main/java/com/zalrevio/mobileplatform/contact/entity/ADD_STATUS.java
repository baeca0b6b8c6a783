package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 添加选择联系人的结果
 */
public enum ADD_STATUS {
    SUCCESS,//添加成功
    EXIST,//已经存在
    OVER_LIMIT,//超过限制人数
}
