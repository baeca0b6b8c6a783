/*
 * Wraps an Android Dialog that shows a content text above a left (cancel) and a right (confirm)
 * button. The constructor inflates the layout once and caches the views, so the button setters can
 * be used right after construction. Each show method first checks that the dialog is not already
 * showing, shows it, and then fills in the content with a chosen gravity through one shared
 * LayoutParams. closePromptDialog dismisses the dialog and drops it. After that, the show methods
 * and setCancelable do nothing and isDialogShowing returns false, so a new instance is needed to
 * show the dialog again.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fidolibrary.R;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.widget.MyClickableSpan;

public class TwoBtnPromptDialog {
    private Dialog dialog;
    private TextView content;
    private TextView btn_cancel;
    private View view;
    private Context context;
    /**
     * Shared by every show call. It carries 25 dp top and bottom margins, and each call overwrites
     * its gravity before applying it to the content view.
     */
    private LinearLayout.LayoutParams lp;

    private TextView btn_confirm;

    //内容显示位置
    public enum ContentPosition {
        LEFT,
        RIGHT,
        CENTER
    }

    public TwoBtnPromptDialog(Context context) {
        this.context = context;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dip2px(25);
        lp.bottomMargin = DensityUtils.dip2px(25);
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialogStyle);
        }
        view = LayoutInflater.from(context).inflate(com.zalrevio.weizhushou.R.layout.view_two_btn_prompt, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.px2dip(900),ViewGroup.LayoutParams.WRAP_CONTENT);
        LogUtil.i(context.getClass(),DensityUtils.px2dip(900)+"");
        view.setLayoutParams(layoutParams);
        dialog.setContentView(view);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_confirm = (TextView) view.findViewById(com.zalrevio.weizhushou.R.id.btn_confirm);
        content = (TextView) view.findViewById(com.lxj.xpopup.R.id.content);
    }

    //默认居中显示
    public void showPromptDialog(String str) {
        // The dialog is shown before the text is set. With a null or empty string it appears
        // without new content text.
        if (!isDialogShowing() && dialog != null) {
            dialog.show();

            if (str != null && !str.equalsIgnoreCase("") && content!=null) {
                lp.gravity = Gravity.CENTER;
                content.setLayoutParams(lp);
                content.setText(str);
            }
        }
    }

    /**
     * The position maps to CENTER, LEFT or RIGHT gravity. A null position leaves whatever gravity
     * the shared params last held.
     */
    public void showPromptDialog(String str, ContentPosition mContentPosition) {
        if (!isDialogShowing() && dialog != null) {
            dialog.show();

            if (str != null && !str.equalsIgnoreCase("") && content!=null) {
                if(mContentPosition==ContentPosition.CENTER) {
                    lp.gravity = Gravity.CENTER;
                }
                else if(mContentPosition==ContentPosition.LEFT){
                    lp.gravity = Gravity.LEFT;
                }
                else if(mContentPosition==ContentPosition.RIGHT){
                    lp.gravity = Gravity.RIGHT;
                }
                content.setLayoutParams(lp);
                content.setText(str);
            }
        }
    }

    //默认居中显示
    public void showPromptDialog(int id) {
        // The resource id is resolved through the stored context, so nothing happens when context
        // is null.
        if (!isDialogShowing() && context != null) {
            String str = context.getResources().getString(id);
            if (dialog != null) {
                dialog.show();

                if (str != null && !str.equalsIgnoreCase("") && content!=null) {
                    lp.gravity = Gravity.CENTER;
                    content.setLayoutParams(lp);
                    content.setText(str);
                }
            }
        }
    }

    /**
     * 展示隐私弹窗
     */
    public void showPrivacyPolicyDialog() {
        // Shows left-aligned privacy text in which only the agree_privacy_policy_tip2 substring is
        // clickable. The span runs from that substring's index in the full tip to that index plus
        // its length.
        if (!isDialogShowing() && context != null) {
            if (dialog != null) {
                dialog.show();

                lp.gravity = Gravity.LEFT;
                content.setLayoutParams(lp);
                String peivacyPolicyTip = context.getResources().getString(com.zalrevio.weizhushou.R.string.privacy_policy_tip);
                String peivacyPolicyTip2 = context.getResources().getString(com.zalrevio.weizhushou.R.string.agree_privacy_policy_tip2);
                SpannableString msp = new SpannableString(peivacyPolicyTip);
                MyClickableSpan cs = new MyClickableSpan(peivacyPolicyTip,context);
                cs.setInterface(new MyClickableSpan.MySpanInterface() {
                    @Override
                    public void onClick() {
                        // The click opens the privacy page in WebAppActivity, casting the stored
                        // context to Activity, so this dialog must be built with an Activity.
                        JumpParam mJumpParam = new JumpParam((Activity) context, Constant.getV3AddressURL(true,"/privacy-file.html"));
                        mJumpParam.setShowBottomOk(false);
                        mJumpParam.setCanBackToPre(true);
                        mJumpParam.setShowRightTwo(false);
                        WebAppActivity.jumpToWebPage(mJumpParam);

                    }

                    @Override
                    public int getColor() {
                        return ContextCompat.getColor(context,com.zalrevio.weizhushou.R.color.captcha_text_blue);
                    }
                });
                msp.setSpan(cs, peivacyPolicyTip.indexOf(peivacyPolicyTip2), peivacyPolicyTip.indexOf(peivacyPolicyTip2)+peivacyPolicyTip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod lets the span receive taps; the transparent highlight keeps
                // the text from flashing when it is pressed.
                content.setMovementMethod(LinkMovementMethod.getInstance());
                content.setHighlightColor(ContextCompat.getColor(context,android.R.color.transparent));
                // Also relabels the two buttons as cancel and agree for this dialog.
                btn_cancel.setText(context.getResources().getString(com.zalrevio.weizhushou.R.string.im_cancel));
                btn_confirm.setText(context.getResources().getString(com.zalrevio.weizhushou.R.string.agree));
                content.setText(msp);
            }
        }
    }

    public void showPromptDialog(int id, ContentPosition mContentPosition) {
        if (!isDialogShowing() && context != null) {
            String str = context.getResources().getString(id);
            if (dialog != null) {
                dialog.show();

                if (str != null && !str.equalsIgnoreCase("") && content!=null) {
                    if(mContentPosition==ContentPosition.CENTER) {
                        lp.gravity = Gravity.CENTER;
                    }
                    else if(mContentPosition==ContentPosition.LEFT){
                        lp.gravity = Gravity.LEFT;
                    }
                    else if(mContentPosition==ContentPosition.RIGHT){
                        lp.gravity = Gravity.RIGHT;
                    }
                    content.setLayoutParams(lp);
                    content.setText(str);
                }
            }
        }
    }


    /**
     * Dismisses only a showing dialog and then nulls it, which turns every later show into a
     * no-op.
     */
    public void closePromptDialog() {
        if (dialog != null && isDialogShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns a boxed Boolean that is false once the dialog has been closed.
     */
    public Boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * The button setters use the views cached by the constructor and keep working even after the
     * dialog has been closed.
     */
    public void setPromptRightBtnClick(View.OnClickListener onClickListener) {
        btn_confirm.setOnClickListener(onClickListener);
    }

    public void setPromptRightBtnText(String str) {
        btn_confirm.setText(str);
    }

    public void setPromptRightBtnText(int id) {
        btn_confirm.setText(id);
    }

    public void setPromptLeftBtnClick(View.OnClickListener onClickListener) {
        btn_cancel.setOnClickListener(onClickListener);
    }

    public void setPromptLeftBtnText(String str) {
        btn_cancel.setText(str);
    }

    public void setPromptLeftBtnText(int id) {
        btn_cancel.setText(id);
    }

    public void setPromptLeftBtnTextColor(int color) {
        btn_cancel.setTextColor(color);
    }

    public void setPromptRightBtnTextColor(int color) {
        btn_confirm.setTextColor(color);
    }

    /**
     * Has no effect once closePromptDialog has nulled the dialog.
     */
    public void setCancelable(boolean b) {
        if (dialog != null) {
            dialog.setCancelable(b);
        }
    }
}
