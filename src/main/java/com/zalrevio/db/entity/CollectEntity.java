/*
 * One cached favourite as a Sugar ORM row; each new instance stamps wzsUserId from SpfUtil, and
 * the text fields start as empty strings rather than null.
 */
package com.zalrevio.db.entity;

import com.zalrevio.common.util.SpfUtil;
import com.orm.SugarRecord;

/**
 * 收藏（本地缓存当前用户的收藏列表）
 */
public class CollectEntity extends SugarRecord<CollectEntity> {

    public String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");

    public int collectId;

    /**
     * 收藏类型，见 CollectType
     */
    public int type;

    public int shareType;

    /**
     * 来源
     */
    public String source = "";

    /**
     * 内容：链接类型为 JSON 文本
     */
    public String content = "";

    /**
     * 搜索用的关键字
     */
    public String keyWord = "";

    public String createTime = "";
}
