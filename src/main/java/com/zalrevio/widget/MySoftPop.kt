/*
 * Shows modal prompts filled from a shared Config, either as an EasyPopup built from a one- or
 * two-button layout or as a TwoBtnPromptDialog or OneBtnPromptDialog. Each of the four show
 * functions does nothing unless the activity is non-null, not finishing and a SoftBaseActivity;
 * otherwise it builds and shows the prompt inside runOnUiThread. Config holds resource ids where 0
 * means keep the layout or dialog default, an optional plain string, and callbacks. Every button
 * handler closes the prompt before running its callback, and the dialog variants never read the
 * dim, title or dismiss settings.
 */
package com.zalrevio.widget

import android.app.Activity
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.popwindow.EasyPopup

object MySoftPop {
    /**
     * A fresh Config is mutable and has no callbacks, so a prompt shown with it keeps the default
     * texts and its buttons only close it.
     */
    class Config{
        var backgroundDimEnable:Boolean = false //背景变黑
        var outSideCancel: Boolean = true//外部可以触发
        /**
         * Int fields are string resource ids; each show function checks them against 0 before
         * calling setText, so 0 leaves the text already in the view.
         */
        var title: Int =0 //标题
        var content: Int =0 //内容
        /**
         * Read only when content is 0: the popups apply it only if it is not blank, while the
         * dialogs pass it to showPromptDialog as it is.
         */
        var contentStr: String = "" //内容

        var leftBtnLabel: Int =0 //左侧按钮
        var rightBtnLabel: Int =0 //右侧按钮
        var oneBtnLabel: Int =0 //一个按钮

        var leftClick:(()->Unit)? =null //左侧点击事件
        var rightClick:(()->Unit)? =null //右侧点击事件
        var oneClick:(()->Unit)? =null //一个点击事件

        /**
         * Wired only through setOnDismissListener in the two popup functions; the dialog functions
         * ignore it.
         */
        var onDismiss:(()->Unit)? =null //dismiss方法
    }

    /**
     * Unlike the other three, this takes an AppCompatActivity, but it still returns silently
     * unless the instance is also a SoftBaseActivity.
     */
    fun showTwoBtnEasePop(activity: AppCompatActivity?,config: Config){
        if(activity != null && !activity.isFinishing){
            // The smart cast is needed below, because baseLayout is the anchor view passed to
            // showAtLocation.
            if(activity is SoftBaseActivity){
                // The views are touched inside runOnUiThread, so the function can be called from a
                // background thread.
                activity.runOnUiThread {
                    val pop = EasyPopup.create()
                        .setContentView(activity,R.layout.view_ease_pop_two_btn)
                        .setFocusAndOutsideEnable(config.outSideCancel)
                        .setBackgroundDimEnable(config.backgroundDimEnable)
                        .setOnViewListener { contentView, popupWindow ->
                            val tvTwoBtnTitle = contentView.findViewById<TextView>(androidx.media.R.id.title)
                            if(config.title != 0){
                                tvTwoBtnTitle.setText(config.title)
                            }
                            val tvTwoBtnContent = contentView.findViewById<TextView>(com.lxj.xpopup.R.id.content)
                            // A resource id wins over contentStr; if content is 0 and contentStr
                            // is blank, the layout's own text stays.
                            if(config.content != 0){
                                tvTwoBtnContent.setText(config.content)
                            }else if(config.contentStr.isNotBlank()){
                                tvTwoBtnContent.setText(config.contentStr)
                            }
                            val tvBtnLeft = contentView.findViewById<TextView>(R.id.btnLeft)
                            if(config.leftBtnLabel != 0){
                                tvBtnLeft.setText(config.leftBtnLabel)
                            }
                            // The popup is dismissed first and then leftClick runs, so the
                            // callback runs after dismiss() has been called.
                            tvBtnLeft.setOnClickListener {
                                popupWindow.dismiss()
                                config.leftClick?.invoke()
                            }
                            val tvBtnRight = contentView.findViewById<TextView>(R.id.btnRight)
                            if(config.rightBtnLabel != 0){
                                tvBtnRight.setText(config.rightBtnLabel)
                            }
                            tvBtnRight.setOnClickListener {
                                popupWindow.dismiss()
                                config.rightClick?.invoke()
                            }
                        }.setOnDismissListener { config.onDismiss?.invoke() }
                        .apply()
                    // Gravity.CENTER with offsets 0,0 places the popup in the middle of
                    // baseLayout.
                    pop.showAtLocation(activity.baseLayout, Gravity.CENTER,0,0)
                }


            }
        }
    }
    /**
     * Same flow as the two-button popup, using the single-button layout, oneBtnLabel and oneClick.
     */
    fun showOneBtnEasePop(activity: Activity?,config: Config){
        if(activity != null && !activity.isFinishing){
            if(activity is SoftBaseActivity){
                activity.runOnUiThread {
                    val pop = EasyPopup.create()
                        .setContentView(activity,R.layout.view_ease_pop_one_btn)
                        .setFocusAndOutsideEnable(config.outSideCancel)
                        .setBackgroundDimEnable(config.backgroundDimEnable)
                        .setOnViewListener { contentView, popupWindow ->
                            val tvOneBtnTitle = contentView.findViewById<TextView>(androidx.media.R.id.title)
                            if(config.title != 0){
                                tvOneBtnTitle.setText(config.title)
                            }
                            val tvOneBtnContent = contentView.findViewById<TextView>(com.lxj.xpopup.R.id.content)
                            if(config.content !=0){
                                tvOneBtnContent.setText(config.content)
                            }else if(config.contentStr.isNotBlank()){
                                tvOneBtnContent.setText(config.contentStr)
                            }
                            val tvBtn = contentView.findViewById<TextView>(R.id.btn)
                            if(config.oneBtnLabel != 0){
                                tvBtn.setText(config.oneBtnLabel)
                            }
                            tvBtn.setOnClickListener {
                                popupWindow.dismiss()
                                config.oneClick?.invoke()
                            }
                        }.setOnDismissListener { config.onDismiss?.invoke() }
                        .apply()
                    pop.showAtLocation(activity.baseLayout, Gravity.CENTER,0,0)
                }
            }
        }
    }

    /**
     * Builds a TwoBtnPromptDialog; title, backgroundDimEnable and onDismiss have no effect here.
     */
    fun showTwoBtnDialog(activity: Activity?,config: Config){
        if(activity != null && !activity.isFinishing){
            if(activity is SoftBaseActivity){
                activity.runOnUiThread {
                    val alertDialog = TwoBtnPromptDialog(activity)
                    // outSideCancel is applied through setCancelable.
                    alertDialog.setCancelable(config.outSideCancel)
                    if(config.leftBtnLabel != 0){
                        alertDialog.setPromptLeftBtnText(config.leftBtnLabel)
                    }
                    if(config.rightBtnLabel != 0){
                        alertDialog.setPromptRightBtnText(config.rightBtnLabel)
                    }
                    alertDialog.setPromptLeftBtnClick {
                        alertDialog.closePromptDialog()
                        config.leftClick?.invoke()
                    }
                    alertDialog.setPromptRightBtnClick {
                        alertDialog.closePromptDialog()
                        config.rightClick?.invoke()
                    }
                    // showPromptDialog both sets the message and shows the dialog, so it comes
                    // after the labels and click handlers are set.
                    if(config.content != 0){
                        alertDialog.showPromptDialog(config.content)
                    }else{
                        alertDialog.showPromptDialog(config.contentStr)
                    }
                }
            }
        }
    }

    /**
     * Single-button version of showTwoBtnDialog, using oneBtnLabel and oneClick.
     */
    fun showOneBtnDialog(activity: Activity?,config: Config){
        if(activity != null && !activity.isFinishing){
            if(activity is SoftBaseActivity){
                activity.runOnUiThread {
                    val alertDialog = OneBtnPromptDialog(activity)
                    alertDialog.setCancelable(config.outSideCancel)
                    if(config.oneBtnLabel != 0){
                        alertDialog.setPromptBtnText(config.oneBtnLabel)
                    }
                    alertDialog.setPromptBtnClick {
                        alertDialog.closePromptDialog()
                        config.oneClick?.invoke()
                    }
                    // As in the two-button dialog, a nonzero content id is chosen over contentStr.
                    if(config.content != 0){
                        alertDialog.showPromptDialog(config.content)
                    }else{
                        alertDialog.showPromptDialog(config.contentStr)
                    }
                }
            }
        }
    }


}
