/*
 * Shows a bottom-anchored share sheet that lists share menu items. Tapping an item closes the
 * sheet and passes the share content to that item's handler. Each showPanel call builds a fresh
 * dialog and replaces any sheet still showing. Until that first build succeeds, dismiss, show and
 * setTitle do nothing and isShowing returns false. dismiss also drops the dialog reference, so
 * only another showPanel call can bring the sheet back.
 */
package com.zalrevio.mobileplatform.share.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.fidolibrary.R;

import com.zalrevio.mobileplatform.share.util.ShareMenuItem;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.widget.MultiRowHorizontalList;

import java.util.ArrayList;

public class SharePanel implements ISharePanel {
    private MultiRowHorizontalList share_menus;
    private TextView cancel;
    private TextView title;
    private AlertDialog mDialog;
    private boolean isInitView = false;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Handed unchanged to whichever item handler is tapped.
     */
    private ShareUtil.ShareContent shareContent;

    public SharePanel(Context context,ShareUtil.ShareContent shareContent){
        this.context = context;
        if(this.context != null){
            inflater = LayoutInflater.from(this.context);
        }
        this.shareContent = shareContent;
    }

    @Override
    public void showPanel(ArrayList<ShareMenuItem> menus) {
        // A null list becomes an empty one, so the sheet still opens with no items. Any exception
        // thrown while building it is caught and discarded here.
        ArrayList<ShareMenuItem> data =(menus == null ? new ArrayList<ShareMenuItem>() : menus);
        try{
            initViewAndShow(data);
        }catch (Exception e){}
    }

    private void initViewAndShow(ArrayList<ShareMenuItem> menus){
        // With a null context nothing is built and isInitView stays false.
        if(context != null){
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                mDialog = null;
            }
            // The dialog is shown first, and its width, bottom gravity and content view are then
            // applied to the live window.
            mDialog = new AlertDialog.Builder(context, R.style.MyDialogStyle).create();
            mDialog.show();

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setContentView(com.zalrevio.weizhushou.R.layout.view_share_panel);

            title = (TextView)mDialog.findViewById(androidx.media.R.id.title);

            share_menus = (MultiRowHorizontalList)mDialog.findViewById(com.zalrevio.weizhushou.R.id.share_menus);
            share_menus.setShareMenuItems(menus);
            share_menus.setOnItemClickListener(new MultiRowHorizontalList.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The sheet closes before the handler runs. The position is then checked
                    // against the current item list, so an empty list or an out-of-range index
                    // calls nothing.
                    dismiss();
                    if(!ListUtil.isEmpty(share_menus.getShareMenuItems()) && ListUtil.isNotOutOfBounds(share_menus.getShareMenuItems(),position) && share_menus.getShareMenuItems().get(position).mShareHandler != null){
                        share_menus.getShareMenuItems().get(position).mShareHandler.doAction(shareContent);
                    }
                }
            });
            cancel = (TextView)mDialog.findViewById(com.zalrevio.weizhushou.R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Set only at the end, so an exception earlier in this method leaves the other public
            // methods inert.
            isInitView = true;
        }
    }

    private boolean isUiInitOK(){
        return isInitView;
    }

    @Override
    public void dismiss() {
        if(isUiInitOK()){
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                // Cleared after dismissing, so a later show() finds no dialog and does nothing.
                mDialog = null;
            }
        }
    }

    public void show() {
        if(isUiInitOK()){
            if(mDialog != null && !mDialog.isShowing()){
                mDialog.show();
            }
        }
    }

    @Override
    public boolean isShowing() {
        if(isUiInitOK()){
            if(mDialog != null){
                return mDialog.isShowing();
            }
        }
        return false;
    }

    @Override
    public void setTitle(String title) {
        if(isUiInitOK()){
            // Targets the title view found on the most recent build, and is ignored before the
            // first one.
            this.title.setText(title);
        }
    }

    @Override
    public void setTitle(int id) {
        if(isUiInitOK()){
            this.title.setText(id);
        }
    }
}
