/*
 * A cached IM user profile as a Sugar ORM row, holding tenant and user ids; no field has an
 * initializer, so all start null.
 */
package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * IM 用户资料（按租户缓存）
 */
public class ImUserInfo extends SugarRecord<ImUserInfo> {

    public String tenantId;

    public String imUserId;

    public String userId;

    public String wzsUserId;

    public String name;

    public String avatar;

    /**
     * 只用于当前用户登录 IM
     */
    public String passWord;
}
