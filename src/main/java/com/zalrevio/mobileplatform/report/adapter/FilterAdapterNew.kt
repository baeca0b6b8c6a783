/*
 * Binds each SubContact in a person-picker grid to an avatar and a name. An item whose wzsUserId
 * equals ADD_ID, ignoring case, is drawn as an add button with an empty name. Any other item shows
 * its avatar thumbnail. When the avatar is empty, it shows a default image over a round background
 * made from the name's pinyin.
 */
package com.zalrevio.mobileplatform.report.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.easeui.utils.PinYinUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.contact.entity.SubContact
import com.zalrevio.mobileplatform.contact.net.ContactManager
import com.zalrevio.util.DrawableUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R

/**
 * 选人网格：人员或部门的头像和名称；wzsUserId 为 jump_to_choose_person 的一项是“添加”入口
 */
class FilterAdapterNew : BaseQuickAdapter<SubContact, BaseViewHolder>(R.layout.view_wr_filter_person_item) {

    override fun convert(holder: BaseViewHolder, item: SubContact) {
        val avatar = holder.getView<ImageView>(R.id.avatar)
        if (ADD_ID.equals(item.wzsUserId, true)) {
            // Background and name are reset because a recycled cell may still hold a contact's
            // values.
            ViewUtil.setBackground(avatar, null)
            avatar.setImageResource(R.drawable.icon_round_add)
            holder.setText(R.id.name, "")
        } else {
            if (StringUtils.isNull(item.avatar)) {
                ViewUtil.setBackground(avatar, DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin(item.name)))
                // Persons and departments fall back to different default images.
                avatar.setImageResource(if (item.isPerson) R.drawable.avatar_default else R.drawable.avatar_group_default)
            } else {
                // Clears any name-based background left over from a recycled default-avatar cell.
                ViewUtil.setBackground(avatar, null)
                ContactManager.showThumbnail(item.avatar, avatar, R.drawable.avatar_net_default)
            }
            holder.setText(R.id.name, item.name)
        }
    }

    companion object {
        private const val ADD_ID = "jump_to_choose_person"
    }
}
