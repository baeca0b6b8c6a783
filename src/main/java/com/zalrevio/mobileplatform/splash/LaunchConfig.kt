/*
 * Chooses the launch picture source by checking whether each config's picture URL is already in
 * the image loader's disk cache, trying tenant first.
 */
package com.zalrevio.mobileplatform.splash

import com.zalrevio.mobileplatform.MyApplication
import com.nostra13.universalimageloader.utils.DiskCacheUtils

class LaunchConfig {

    var tenantConfig: TenantConfig? = null
    var yzsConfig: YzsConfig? = null

    enum class ConfigFrom {
        TENANT, YZS, DEFAULT
    }

    fun from(): ConfigFrom {
        // Tenant wins whenever its picture is already cached, even if the other config's picture
        // is cached as well.
        return if (DiskCacheUtils.findInCache(tenantConfig?.pic_url ?: "", MyApplication.getInstance().imageLoader.diskCache) != null) {
            ConfigFrom.TENANT
        } else if (DiskCacheUtils.findInCache(yzsConfig?.pic_url ?: "", MyApplication.getInstance().imageLoader.diskCache) != null) {
            ConfigFrom.YZS
        } else {
            ConfigFrom.DEFAULT
        }
    }
}
