package com.zalrevio.mobileplatform.fido.entity

/**
 * 一种 FIDO 认证方式的设置行。support、isOpen、isDefault 取 StatusTag 的 ordinal
 */
class FidoSetting {
    var userVerification = UserVerify.NONE.value()
    var labelResId = 0
    var support = StatusTag.ZERO.ordinal
    var isOpen = StatusTag.ZERO.ordinal
    var isDefault = StatusTag.ZERO.ordinal
}
