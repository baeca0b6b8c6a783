/*
 * Builds the app's modal dialogs: two consent prompts whose text carries tappable privacy-policy
 * and user-agreement links that open web pages, a photo-or-record chooser, and a non-cancelable
 * dialog inflated from a layout. The AlertDialog helpers show the dialog first, then replace its
 * window content with a custom layout and look up views by id, so every view lookup depends on
 * that order. Button taps dismiss the dialog and then report to a caller-supplied lambda, passing
 * either the clicked view's id or a fixed label.
 */
package com.zalrevio.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import cn.com.fidolibrary.R
import com.zalrevio.common.http.Constant
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.mobileplatform.webapp.JumpParam
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.widget.MyClickableSpan

object DialogUtil {

  /**
   * 隐私政策引导视图
   */
  fun privacyPolicyGuide(activity: Activity, viewClick: (id: Int) -> Unit = {}): AlertDialog {
    // The caller receives the dialog already showing, and viewClick gets the id of whichever of
    // tv_agree or tv_refuse was tapped.
    val dialog = AlertDialog.Builder(activity, R.style.MyDialogStyle).create()
    // With cancellation off, back presses and outside taps leave it open; it closes through the
    // buttons or through the returned instance.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    // show() must come before the window content is replaced, because AlertDialog installs its own
    // layout when first shown and would overwrite a view set earlier; the findViewById calls below
    // only find views once this layout is in place.
    dialog.show()
    dialog.window?.setContentView(com.zalrevio.weizhushou.R.layout.view_privacy_policy)

    //隐私政策内容
    val seeMoreView = dialog.findViewById<TextView>(com.zalrevio.weizhushou.R.id.tv_see_more)
    // Lookups are nullable, so a layout without this view skips the link setup instead of failing.
    seeMoreView?.let{
      val seeFullVersion = seeMoreView.context.resources.getString(com.zalrevio.weizhushou.R.string.see_full_version)
      val privacyPolicy = seeMoreView.context.resources.getString(com.zalrevio.weizhushou.R.string.privacy_policy)
      val userAgreement = seeMoreView.context.resources.getString(com.zalrevio.weizhushou.R.string.user_agreement)

      val builder: SpannableString = SpannableString(seeFullVersion)
      //隐私政策处理
      val privacyPolicySpan = MyClickableSpan(seeFullVersion, seeMoreView.context)
      // Tapping this span opens the privacy-file page in WebAppActivity with showRightTwo off, at
      // the address Constant.getV3AddressURL returns for that path.
      privacyPolicySpan.setInterface(object : MyClickableSpan.MySpanInterface{
        override fun onClick() {
          val param = JumpParam(activity, Constant.getV3AddressURL(true, "/privacy-file.html"))
          param.showRightTwo = false
          WebAppActivity.jumpToWebPage(param)
        }

        override fun getColor(): Int {
          return ContextCompat.getColor(seeMoreView.context, com.zalrevio.weizhushou.R.color.captcha_text_blue)
        }

      })
      // The span covers the first occurrence of the privacy-policy string, end exclusive: if it
      // starts at index 10 and is 6 characters long, characters 10 to 15 become the link. The
      // string must occur in the full text for the range to be valid.
      builder.setSpan(privacyPolicySpan, seeFullVersion.indexOf(privacyPolicy), seeFullVersion.indexOf(privacyPolicy) + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      //用户协议处理
      val userAgreementSpan = MyClickableSpan(seeFullVersion, seeMoreView.context)
      userAgreementSpan.setInterface(object : MyClickableSpan.MySpanInterface{
        override fun onClick() {
          val param = JumpParam(activity, Constant.getV3AddressURL(true, "/user-agreement.html"))
          param.showRightTwo = false
          WebAppActivity.jumpToWebPage(param)
        }

        override fun getColor(): Int {
          return ContextCompat.getColor(seeMoreView.context, com.zalrevio.weizhushou.R.color.captcha_text_blue)
        }

      })
      builder.setSpan(userAgreementSpan, seeFullVersion.indexOf(userAgreement), seeFullVersion.indexOf(userAgreement) + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      //这一句必须有，否则点击事件无效
      seeMoreView.movementMethod = LinkMovementMethod.getInstance()
      // A transparent highlight keeps the TextView from painting a selection colour over a link
      // while it is pressed.
      seeMoreView.highlightColor = ContextCompat.getColor(seeMoreView.context, android.R.color.transparent)
      seeMoreView.text = builder
    }

    //同意
    val agreeView = dialog.findViewById<TextView>(com.zalrevio.weizhushou.R.id.tv_agree)
    agreeView?.setOnClickListener {
      // The dialog is dismissed before the callback, so the caller's handler runs with it already
      // closed.
      dialog.dismiss()
      viewClick(com.zalrevio.weizhushou.R.id.tv_agree)
    }

    //不同意
    val refuseView = dialog.findViewById<TextView>(com.zalrevio.weizhushou.R.id.tv_refuse)
    refuseView?.setOnClickListener {
      dialog.dismiss()
      viewClick(com.zalrevio.weizhushou.R.id.tv_refuse)
    }

    return dialog
  }

  /**
   * Second consent prompt with the same two links, reusing a two-button layout whose buttons are
   * relabelled disagree-and-exit and agree-and-continue. The ids sent to viewClick come from two
   * different R classes, btn_cancel from the library's R and btn_confirm from the app's, so
   * callers must compare against those exact constants.
   */
  fun privacyPolicyConfirm(activity: Activity, viewClick: (id: Int) -> Unit = {}): AlertDialog {
    val dialog = AlertDialog.Builder(activity, R.style.MyDialogStyle).create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    dialog.window?.setContentView(com.zalrevio.weizhushou.R.layout.view_two_btn_prompt)

    //内容
    val content = dialog.findViewById<TextView>(com.lxj.xpopup.R.id.content)
    content?.let{
      val guideConfirmText = content.context.resources.getString(com.zalrevio.weizhushou.R.string.user_info_guide_confirm)
      val privacyPolicy = content.context.resources.getString(com.zalrevio.weizhushou.R.string.privacy_policy)
      val userAgreement = content.context.resources.getString(com.zalrevio.weizhushou.R.string.user_agreement)

      val builder: SpannableString = SpannableString(guideConfirmText)
      //隐私政策处理
      val privacyPolicySpan = MyClickableSpan(guideConfirmText, content.context)
      privacyPolicySpan.setInterface(object : MyClickableSpan.MySpanInterface{
        override fun onClick() {
          val param = JumpParam(activity, Constant.getV3AddressURL(true, "/privacy-file.html"))
          param.showRightTwo = false
          WebAppActivity.jumpToWebPage(param)
        }

        override fun getColor(): Int {
          return ContextCompat.getColor(content.context, com.zalrevio.weizhushou.R.color.captcha_text_blue)
        }

      })
      builder.setSpan(privacyPolicySpan, guideConfirmText.indexOf(privacyPolicy), guideConfirmText.indexOf(privacyPolicy) + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      //用户协议处理
      val userAgreementSpan = MyClickableSpan(guideConfirmText, content.context)
      userAgreementSpan.setInterface(object : MyClickableSpan.MySpanInterface{
        override fun onClick() {
          val param = JumpParam(activity, Constant.getV3AddressURL(true, "/user-agreement.html"))
          param.showRightTwo = false
          WebAppActivity.jumpToWebPage(param)
        }

        override fun getColor(): Int {
          return ContextCompat.getColor(content.context, com.zalrevio.weizhushou.R.color.captcha_text_blue)
        }

      })
      builder.setSpan(userAgreementSpan, guideConfirmText.indexOf(userAgreement), guideConfirmText.indexOf(userAgreement) + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      //这一句必须有，否则点击事件无效
      content.movementMethod = LinkMovementMethod.getInstance()
      content.highlightColor = ContextCompat.getColor(content.context, android.R.color.transparent)
      content.text = builder
      // Only top and bottom padding change, to dp_15 truncated to whole pixels; left and right
      // keep the layout's values.
      val padding = content.context.resources.getDimension(com.zalrevio.weizhushou.R.dimen.dp_15).toInt()
      content.setPadding(content.paddingLeft, padding, content.paddingRight, padding)
    }

    //取消按钮
    val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
    btnCancel?.let {
      btnCancel.text = btnCancel.context.resources.getString(com.zalrevio.weizhushou.R.string.disagree_and_exit)
      btnCancel.setOnClickListener {
        dialog.dismiss()
        viewClick(R.id.btn_cancel)
      }
    }

    // 确定按钮
    val btnConfirm = dialog.findViewById<TextView>(com.zalrevio.weizhushou.R.id.btn_confirm)
    btnConfirm?.let {
      btnConfirm.text = btnConfirm.context.resources.getString(com.zalrevio.weizhushou.R.string.agree_and_continue)
      btnConfirm.setOnClickListener {
        dialog.dismiss()
        viewClick(com.zalrevio.weizhushou.R.id.btn_confirm)
      }
    }

    return dialog
  }

  /**
   * Shows a cancelable chooser and returns nothing; itemClick receives the label 拍照 for imgMode or
   * 录制 for videoMode, and closing it by back press or outside tap never calls itemClick.
   */
  fun selectCameraMode(
      context: Context,
      itemClick: (name: String) -> Unit = {},
  ) {
    val dialog = AlertDialog.Builder(context).create()
    dialog.show()
    dialog.window?.setContentView(com.zalrevio.weizhushou.R.layout.view_select_camera_mode)
    //拍照
    val img = dialog.findViewById<TextView>(com.zalrevio.weizhushou.R.id.imgMode)
    img?.setOnClickListener {
      dialog.dismiss()
      itemClick("拍照")
    }
    //录制
    val video = dialog.findViewById<TextView>(com.zalrevio.weizhushou.R.id.videoMode)
    video?.setOnClickListener {
      dialog.dismiss()
      itemClick("录制")
    }
  }

  /**
   * Builds but does not show a non-cancelable dialog; the caller decides when to show and dismiss
   * it.
   */
  fun initDialog(context: Context): Dialog {
    val layoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
    layoutParams.topMargin = DensityUtils.dip2px(25f)
    layoutParams.bottomMargin = DensityUtils.dip2px(25f)
    layoutParams.gravity = Gravity.CENTER
    val dialog = Dialog(context, R.style.MyDialogStyle)
    // Inflating with a null parent drops the root's XML layout attributes, so the next line
    // supplies width from DensityUtils.px2dip(900f) and wrap_content height, which setContentView
    // then uses.
    val view = LayoutInflater.from(context).inflate(com.zalrevio.weizhushou.R.layout.dialog_progress, null)
    view.layoutParams = ViewGroup.LayoutParams(DensityUtils.px2dip(900f), ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)

    dialog.setContentView(view)
    return dialog
  }
}
