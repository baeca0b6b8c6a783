/*
 * Binds a two-kind list of HeaderItem rows: one head row with avatar, name, sex icon and tenant
 * name, and menu rows with icon, label, divider and red dot. The init block pairs each
 * MineItemType value with a layout, and convert branches on the holder's view type. Red dots for
 * the settings and feedback rows are worked out on a new background thread and posted back through
 * the activity. Each dot view is tagged with its bound item, so a result that arrives after the
 * view was rebound to another item is dropped.
 */
package com.zalrevio.mobileplatform.mine.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.easeui.utils.PinYinUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.contact.net.ContactManager
import com.zalrevio.mobileplatform.mine.RedDotUtil
import com.zalrevio.mobileplatform.mine.entity.HeaderItem
import com.zalrevio.mobileplatform.mine.entity.MineItemType
import com.zalrevio.util.DrawableUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.weizhushou.R

/**
 * @Description 我的页面列表：头部信息项与菜单项
 */
class MainMineAdapter(
  var activity: Activity?
) :
  BaseMultiItemQuickAdapter<HeaderItem, BaseViewHolder>(null) {

  /**
   * Each registered type value must match the view type that convert checks below, or a row gets
   * the wrong layout.
   */
  init {
    addItemType(MineItemType.HEAD.value(), R.layout.view_mine_basic_info_item)
    addItemType(MineItemType.MENU.value(), R.layout.view_mine_menu_item)
  }

  override fun convert(
    holder: BaseViewHolder,
    item: HeaderItem
  ) {
    // Any view type other than HEAD takes the menu branch.
    if (holder.getItemViewType() == MineItemType.HEAD.value()) {
      // head
      if (!TextUtils.isEmpty(item.imgPath)) {
        // Clears the round letter background that a previous bind may have left on this recycled
        // icon, so it does not show behind the loaded thumbnail.
        ViewUtil.setBackground(
          holder.getView(R.id.icon),
          null
        )
        ContactManager.showThumbnail(
          item.imgPath,
          holder.getView<ImageView>(R.id.icon),
          R.drawable.avatar_net_default
        )
      } else {
        // With no image path, the background is a round drawable built from the full pinyin of the
        // title, and avatar_default is drawn on top of it.
        ViewUtil.setBackground(
          holder.getView(R.id.icon),
          DrawableUtil.getDefaultRoundIconDrawable(
            PinYinUtil.getInstance().getFullPinYin(item.title)
          )
        )
        holder.getView<ImageView>(R.id.icon).setImageResource(R.drawable.avatar_default)
      }
      //用户名
      val sexId: Int = if (item.sex == 0) {
        R.drawable.icon_about_me_male_blue
      } else if (item.sex == 1) {
        R.drawable.icon_about_me_female_yellow
      } else {
        -1
      }
      var drawable: Drawable? = null
      // A value of -1 means no icon, so drawable stays null and setCompoundDrawables clears any
      // end icon left by an earlier bind.
      if (sexId != -1) {
        drawable = ContextCompat.getDrawable(context, sexId)
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is applied here.
        drawable?.setBounds(
          0, 0, drawable.intrinsicWidth,
          drawable.intrinsicHeight
        )
      }
      val userNameTv = holder.getView<TextView>(R.id.name)
      userNameTv.text = item.title
      userNameTv.setCompoundDrawables(null, null, drawable, null)
      //单位名
      val unitName =
        SpfUtil.getValue("tenant_name", "") as String
      // The tenant name comes from preferences under "tenant_name" and is empty when nothing is
      // stored.
      holder.setText(R.id.tenant_name, unitName)
    } else {
      // menu
      holder.setImageResource(
        R.id.icon,
        item.imgSrcId
      )
      holder.setText(
        R.id.label,
        item.titleSrcId
      )
      // Hides the divider only on the last row. With 5 items, position 4 gets GONE and positions 0
      // to 3 stay VISIBLE.
      holder.getView<View>(R.id.divider).setVisibility(if (holder.getLayoutPosition() == data.size - 1) View.GONE else View.VISIBLE)
      // The dot starts hidden and is tagged with the current item, so the background checks below
      // can confirm the view still shows this item.
      holder.getView<ImageView>(R.id.redDot).visibility = View.GONE
      holder.getView<ImageView>(R.id.redDot).setTag(R.id.redDot, item)

      // Rows are told apart by their title string resource, not by position.
      when (item.titleSrcId) {
        R.string.mine_settings-> {
          // The settings dot is shown when any of the three RedDotUtil checks is true. They run
          // off the main thread.
          Thread(Runnable {
            var isShowOpenProtectDot: Boolean =
              RedDotUtil.getInstance().isShowOpenProtectDot()
            isShowOpenProtectDot =
              isShowOpenProtectDot || RedDotUtil.getInstance().isNeedShowNewVersionDot() || RedDotUtil.getInstance().isShowHMSDot()
            val finalIsShowOpenProtectDot = isShowOpenProtectDot
            // Nothing is posted when there is no activity or it is finishing.
            if (activity == null || activity!!.isFinishing) {
              return@Runnable
            }
            activity!!.runOnUiThread(Runnable {
              val redDot = holder.getView<ImageView>(R.id.redDot)
              // Identity check: if the holder was rebound to another item while the thread ran,
              // the tag no longer matches and the result is discarded.
              if (redDot.getTag(R.id.redDot) === item) redDot.visibility =
                if (finalIsShowOpenProtectDot) View.VISIBLE else View.GONE
            })
          }).start()
        }
        R.string.mine_feedback-> {
          // The feedback dot follows the same thread, activity check and tag pattern, driven by
          // one RedDotUtil check.
          Thread(Runnable {
            val isShowTuCaoDot: Boolean =
              RedDotUtil.getInstance().isShowTuCaoDot()
            if (activity == null || activity!!.isFinishing) return@Runnable
            activity?.runOnUiThread(Runnable {
              val redDot = holder.getView<ImageView>(R.id.redDot)
              if (redDot.getTag(R.id.redDot) === item) redDot.visibility =
                if (isShowTuCaoDot) View.VISIBLE else View.GONE
            })
          }).start()
        }
        else-> holder.getView<ImageView>(R.id.redDot).visibility = View.GONE
      }
    }
  }


}
