/*
 * Shows one AlertDialog at a time over an activity, fills its window with a caller-given layout,
 * then passes the dialog to an optional listener to wire up views; set the listener before calling
 * show.
 */
package org.apache.cordova.UIControl;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import cn.com.fidolibrary.R;

public class PluginDialog {

    //  弹出框
    private AlertDialog dialog;

    // 绑定布局
    private BindViewListener bindViewListener;


    public void  show(Activity activity, int layoutID){
        //  如果已经显示过  弹出框  先取消掉
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        // Any earlier dialog has already been dismissed, so a null or finishing activity leaves
        // nothing showing.
        if(null == activity || activity.isFinishing()){
            return;
        }

        //  创建
        dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        dialog.show();

        // 设置布局
        Window window = dialog.getWindow();
        // The layout is set after show(), replacing the dialog's built-in content.
        window.setContentView(layoutID);
        // 允许弹出框内的输入框唤起软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if (bindViewListener != null){
            // Runs after the layout is in place, so the listener can look up its views.
            bindViewListener.onBindView(dialog);
        }
    }

    //  关闭弹出框
    public void dismiss(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void setBindViewListener(BindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    public interface BindViewListener{
        void onBindView(AlertDialog alertDialog);
    }

}
