package com.zalrevio.mobileplatform.collect.entity

/**
 * 收藏的类型，按 ordinal 存取
 */
enum class CollectType {
    LINK
}
