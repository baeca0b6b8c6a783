/*
 * Shows a two-button XPopup that asks the user to grant a permission, with the explanation taken
 * from the given string resource. The left button cancels, and the right opens this app's page in
 * the system settings. When isCancelable is false, both buttons end the process after their
 * action. In that mode outside taps and the back key cannot close the popup, so the user has to
 * pick a button.
 */
package com.zalrevio.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.PopupInfo;
import com.zalrevio.common.R;
import com.zalrevio.common.TwoBtnXPopup;

public class PermissionUtil {

    public static void showPermissionTip(Context context, int resId, boolean isCancelable) {
        TwoBtnXPopup xPopup = new TwoBtnXPopup(context);
        xPopup.setViewCustom(new TwoBtnXPopup.Custom() {
            @Override
            public void onView(TextView topTitle, TextView contentTv, Button leftBtn, Button rightBtn) {
                if (topTitle != null) {
                    // Each view may be null, so each one is checked before its text or listener is
                    // set.
                    topTitle.setText(context.getString(R.string.p_permission_grant));
                }
                if (contentTv != null) {
                    contentTv.setText(context.getString(resId));
                }
                if (leftBtn != null) {
                    leftBtn.setText(context.getString(R.string.p_cancel));
                    leftBtn.setOnClickListener(v -> {
                        xPopup.dismiss();
                        if(!isCancelable){
                            // Killing this process and then calling System.exit ends the app when
                            // the tip is mandatory, so it does not carry on without the
                            // permission.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                }
                if (rightBtn != null) {
                    rightBtn.setText(context.getString(R.string.p_to_setting));
                    rightBtn.setOnClickListener(v -> {
                        xPopup.dismiss();
                        // 跳转至设置界面
                        Intent intent = new Intent();
                        // This action with a package URI built from the app's own package name
                        // opens the app's details screen; NEW_TASK is needed because context may
                        // not be an Activity.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                        // The process ends right after startActivity, so the settings screen is
                        // left open without the app running.
                        if(!isCancelable){
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                }
            }

            @Override
            public void onPopupInfo(PopupInfo info) {
                if (info != null){
                    // Outside taps and back presses close the popup only when isCancelable,
                    // matching the buttons' behaviour.
                    info.isDismissOnTouchOutside = isCancelable;
                    info.isDismissOnBackPressed = isCancelable;
                }
            }
        });

        // The custom popup is shown through XPopup's builder for the given context.
        new XPopup.Builder(context)
                .asCustom(xPopup)
                .show();
    }
}
