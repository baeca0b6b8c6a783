/*
 * Pairs each message mode with its int code, read back through value().
 */
package com.zalrevio.mobileplatform.enums

enum class MsgMode(var value: Int) {

    // 0:消息型，1:主页型（待办）
    NEWS(0),
    TODO(1);

    fun value() = value
}
