package com.zalrevio.mobileplatform.splash

import com.zalrevio.mobileplatform.MyApplication

class LaunchConfig {

    var tenantConfig: TenantConfig? = null
    var yzsConfig: YzsConfig? = null

    enum class ConfigFrom {
        TENANT, YZS, DEFAULT
    }

    fun from(): ConfigFrom {
        // A cached tenant image wins over a cached YZS image; if neither is cached on disk, the
        // default is used.
        return if (MyApplication.getInstance().imageLoader.isFileCachedInDisk(tenantConfig?.pic_url)) {
            ConfigFrom.TENANT
        } else if (MyApplication.getInstance().imageLoader.isFileCachedInDisk(yzsConfig?.pic_url ?: null)) {
            ConfigFrom.YZS
        } else {
            ConfigFrom.DEFAULT
        }
    }
}
