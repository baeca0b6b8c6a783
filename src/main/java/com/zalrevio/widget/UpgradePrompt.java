/*
 * Shows an upgrade dialog for an Activity with a version badge, release text and up to two
 * buttons, and passes button taps to an OnPromptClickListener. showPrompt replaces any dialog it
 * showed before, and dismiss closes the current one. The buttons do not close the dialog
 * themselves, so the listener must call dismiss() when it wants the dialog gone. A forced upgrade
 * hides the left button and blocks cancelling with Back.
 */
package com.zalrevio.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.fidolibrary.R;

import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ViewUtil;

public class UpgradePrompt {
    private android.app.Activity context;
    private AlertDialog upgradeDialog;
    private OnPromptClickListener onPromptClickListener;

    public UpgradePrompt(Activity context) {
        this.context = context;
    }

    public void showPrompt(String version, String resout, boolean isUpgradeForce) {
        // With no activity, or one that is finishing, nothing is shown and any earlier dialog
        // stays as it is.
        if (context == null || context.isFinishing()) return;
        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
        }
        // show() runs before setContentView so the custom layout replaces the content AlertDialog
        // installs while it is being shown.
        upgradeDialog = new AlertDialog.Builder(context, R.style.MyDialogStyle).create();
        upgradeDialog.show();
        // A forced upgrade cannot be closed with Back; touches outside never close the dialog.
        upgradeDialog.setCancelable(!isUpgradeForce);
        upgradeDialog.setCanceledOnTouchOutside(false);

        Window window = upgradeDialog.getWindow();
        window.setContentView(com.zalrevio.weizhushou.R.layout.view_upgrade);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //标题
        TextView titleTv = (TextView) upgradeDialog.findViewById(com.zalrevio.weizhushou.R.id.version);
        Drawable drawable = DrawableUtil.getDrawableByResCorStr(context, com.zalrevio.weizhushou.R.drawable.bg_upgrade_version, Color.parseColor("#ff5f3f"));
        if (drawable != null) ViewUtil.setBackground(titleTv, drawable);
        // For example, version "2.3.1" is shown as "V2.3.1".
        titleTv.setText("V" + version);
        //内容
        TextView contentTv = (TextView) upgradeDialog.findViewById(com.lxj.xpopup.R.id.content);
        contentTv.setText(resout);
        TextView leftBtn = upgradeDialog.findViewById(com.zalrevio.weizhushou.R.id.btn_left);
        if (isUpgradeForce) {
            leftBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after showPrompt
                // still receives taps.
                if (onPromptClickListener != null) onPromptClickListener.leftBtnClick();
            }
        });
        TextView rightBtn = upgradeDialog.findViewById(com.zalrevio.weizhushou.R.id.btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptClickListener != null) onPromptClickListener.rightBtnClick();
            }
        });
    }

    public void setOnPromptClickListener(OnPromptClickListener onPromptClickListener) {
        this.onPromptClickListener = onPromptClickListener;
    }

    public void dismiss() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }

    public interface OnPromptClickListener {
        void leftBtnClick();

        void rightBtnClick();
    }
}
