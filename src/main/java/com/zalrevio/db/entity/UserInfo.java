package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * 登录过的用户（登录页显示头像和欢迎语用），每个用户每个环境一行
 */
public class UserInfo extends SugarRecord<UserInfo> {

    public String tenantId;

    public String wzsUserId;

    public String tenantCode;

    public String erpUserCode;

    public String tenantLogoUrl;

    public String phone;

    public String pageCode;

    public String avatar;

    public String name;

    /**
     * 见 Constants.PRODUCT_MODE
     */
    public int environment;

    public long time;
}
