// Stand-in for BRVAH 3.x (com.github.CymChad:BaseRecyclerViewAdapterHelper), which no registry
// serves: an item of a BaseMultiItemQuickAdapter names its view type, which picks its layout.
// Kotlin, so Kotlin items override the property itemType and Java items getItemType().
package com.chad.library.adapter.base.entity

interface MultiItemEntity {

    val itemType: Int
}
