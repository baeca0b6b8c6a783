/*
 * Reads and updates the CacheConfigV2 record that belongs to the tenant and user ids held in
 * SpfUtil, stored through Sugar ORM. updateField loads that record through selfCache, overwrites
 * the fields it recognises and saves it once at the end.
 */
package com.zalrevio.db

import com.zalrevio.common.util.SpfUtil
import com.zalrevio.db.entity.CacheConfigV2
import com.orm.query.Select

/**
 * 存储工具
 */
object CacheUtil {
    const val DEFAULT_START_TIME = "09:00"
    const val DEFAULT_END_TIME = "18:00"

    /**
     * 更新字段信息
     *
     * @param updateMap
     *            需要更新的字段名和值
     */
    fun updateField(updateMap: Map<String, Any?>) {
        // An empty map skips both the query and the save.
        if (updateMap.isNotEmpty()) {
            val cacheConfig = selfCache()
            for ((key, value) in updateMap) {
                // Keys match case-sensitively; unknown keys are ignored, and a value of the wrong
                // type throws ClassCastException at its cast.
                when {
                    "allDay".equals(key, false) -> {
                        cacheConfig.allDay = value as Int?
                    }
                    "allDayStartTime".equals(key, false) -> {
                        cacheConfig.allDayStartTime = value as String?
                    }
                    "allDayEndTime".equals(key, false) -> {
                        cacheConfig.allDayEndTime = value as String?
                    }
                    "noticeType".equals(key, false) -> {
                        cacheConfig.noticeType = value as Int?
                    }
                }
            }
            cacheConfig.save()
        }
    }

    /**
     * 根据租户id 和 我自己 查询配置
     *
     * @return 配置
     */
    fun selfCache(): CacheConfigV2 {
        // Missing ids fall back to the given default, and the query then uses that value as is.
        val tenantId = SpfUtil.getValue("tenant_id", "") as String
        val userId = SpfUtil.getValue("wzs_user_id", "") as String

        // With no matching row a fresh, unsaved CacheConfigV2 is returned, so callers always get
        // an object.
        return Select.from(CacheConfigV2::class.java)
                .where("TENANT_ID=? AND WZS_USER_ID=?",
                        arrayOf(tenantId, userId)).first()
                ?: CacheConfigV2()
    }
}
