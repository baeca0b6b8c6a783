/*
 * Fields default to null or zero, except share_type, which starts as ShareType.LIMIT's value until
 * something sets it.
 */
package com.zalrevio.mobileplatform.splash

import com.zalrevio.mobileplatform.share.util.ShareType

/**
 * 平台开机页配置：图片、详情链接及其分享信息，在 active_time..deadline（毫秒，deadline<=0为不限）内展示
 */
class YzsConfig {
    var pic_url: String? = null
    var open_url: String? = null
    var title: String? = null
    var description: String? = null
    var share_type: Int = ShareType.LIMIT.value()
    var active_time: Long = 0
    var deadline: Long = 0
}
