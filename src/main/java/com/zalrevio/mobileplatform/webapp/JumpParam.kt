/*
 * Bundles the launching activity and target URL with defaulted settings for opening a web page;
 * each setting is a var, so callers adjust it after construction.
 */
package com.zalrevio.mobileplatform.webapp

import android.app.Activity
import com.zalrevio.mobileplatform.share.util.ShareType

data class JumpParam(
        var context: Activity,
        var url: String
) {
    var showBottomOk: Boolean = false
    var appendQueryParam: Boolean = true
    var shareType: Int = ShareType.LIMIT.value() //分享类型
    var msgId: String = "" //飞鸽消息Id
    var requestCode: Int = -1 //requestCode
    var source: String = "" //openUrlEx 透传参数
    var collectId: Int = -1 //埋点
    var canBackToPre: Boolean = true //返回是否直接返回上一级app
    var showRightTwo: Boolean = true //显示两个按钮
}
