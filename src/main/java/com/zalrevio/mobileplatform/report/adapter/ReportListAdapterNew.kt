/*
 * Binds each report row: avatar, a heading of report date plus the owner's name, a formatted send
 * time, and the content. The list kind set by setReportType decides whether the write tip can
 * appear. It starts as the received list and applies to rows bound after it changes. Each view
 * property that one branch sets, the other branch sets again, because BaseQuickAdapter recycles
 * row views.
 */
package com.zalrevio.mobileplatform.report.adapter

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.easeui.utils.PinYinUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.contact.net.ContactManager
import com.zalrevio.mobileplatform.report.ReportDateUtil
import com.zalrevio.mobileplatform.report.entity.ListType
import com.zalrevio.mobileplatform.report.entity.ReportBean
import com.zalrevio.util.DrawableUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R

/**
 * 日报列表：头像、“日期+谁的日报”、发送时间和内容；未写的日报显示“未提交”，
 * 我发出的列表中每人第一条未写的日报（showWriteTip == 1）再显示“立即写”提示
 */
class ReportListAdapterNew : BaseQuickAdapter<ReportBean, BaseViewHolder>(R.layout.view_wr_list_item) {

    /**
     * Default is the received list, where the write tip never shows.
     */
    private var reportType = ListType.RECEIVED.value()

    fun setReportType(type: Int) {
        reportType = type
    }

    override fun convert(holder: BaseViewHolder, item: ReportBean) {
        val avatar = holder.getView<ImageView>(R.id.avatar)
        // With no avatar, the row shows the default image over a round background made from the
        // name's pinyin.
        if (StringUtils.isNull(item.avatar)) {
            ViewUtil.setBackground(avatar, DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin(item.name)))
            avatar.setImageResource(R.drawable.avatar_default)
        } else {
            ViewUtil.setBackground(avatar, null)
            ContactManager.showThumbnail(item.avatar, avatar, R.drawable.avatar_net_default)
        }
        // The heading joins reportTime and the wr_who_report text, with the name filled in, and no
        // separator between them.
        holder.setText(R.id.name, item.reportTime + context.getString(R.string.wr_who_report, item.name))
        holder.setText(R.id.time, ReportDateUtil.dateDisplay(context, item.sendTime))

        val content = holder.getView<TextView>(R.id.content)
        // Blank means empty or whitespace only. Such a report is shown as not submitted, centered,
        // in its own color.
        if (item.content.isBlank()) {
            content.setTextColor(ContextCompat.getColor(context, R.color.wr_not_submit))
            content.gravity = Gravity.CENTER
            content.setText(R.string.wr_never_report)
        } else {
            content.setTextColor(ContextCompat.getColor(context, R.color.wr_content))
            content.gravity = Gravity.LEFT
            content.text = item.content
        }
        // Shows only when both hold: the list is SEND and showWriteTip is exactly 1. Any other
        // value hides the tip.
        holder.getView<View>(R.id.writeTip).visibility =
                if (reportType == ListType.SEND.value() && item.showWriteTip == 1) View.VISIBLE else View.GONE
    }
}
