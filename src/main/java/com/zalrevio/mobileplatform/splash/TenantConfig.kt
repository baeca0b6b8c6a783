/*
 * All three fields start null, so each read must allow for null.
 */
package com.zalrevio.mobileplatform.splash

/**
 * 租户开机页配置：图片、详情链接和租户logo
 */
class TenantConfig {
    var pic_url: String? = null
    var open_url: String? = null
    var tenant_logo_url: String? = null
}
