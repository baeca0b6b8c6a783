/*
 * Shows the main screen's plus-button popup menu next to a given view, with three entries: scan a
 * code, create a discussion group and open the quick-entry page. Scanning may first show a confirm
 * prompt. It then requests the camera permission through RxPermissions before opening the scan
 * screen. Creating a discussion hands the host activity, the chParam built in the constructor and
 * chListener to CHHelper. Its callbacks then either open the chosen group's conversation or start
 * a new discussion.
 */
package com.zalrevio.widget;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalrevio.app.zxing.ScanActivity;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.activity.DiscussTypeActivity;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.popwindow.EasyPopup;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.apache.cordova.MContact.CHHelper;

/**
 * 主界面 加号 菜单页
 */
public class MainMenuDialog {
    /**
     * Host activity for every popup, prompt and started activity. onFinish casts it to
     * SoftBaseActivity, so the discussion entry needs a host of that type, or the cast throws
     * ClassCastException.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Chooser parameters for the create-discussion mode, built once in the constructor and reused
     * each time the chooser is opened.
     */
    private CHParam chParam;

    private CHListener chListener = new CHListener() {
        @Override
        public boolean onSelect(TypeContact typeContact) {
            // Only a SubContact can be a group, so anything else, including null, returns false.
            if (typeContact == null || !(typeContact instanceof SubContact)) {
                return false;
            }
            SubContact subContact = (SubContact) typeContact;
            // A chosen discussion group opens its conversation directly. The chooser goes back
            // first, the conversation starts from CHHelper's back activity, then releaseSource
            // runs and true is returned. Any other contact type returns false.
            if (subContact.getContactType() == ItemType.DISCUSS.value()) { //群组
                CHHelper.goBack();
                ImHelper.startConversationActivity(CHHelper.getBackActivity(), subContact.getImUserId(), subContact.getName(), 2);
                CHHelper.releaseSource();
                return true;
            }
            return false;
        }

        @Override
        public void onFinish() {
            // Ends the pick in one of two ways: it opens the discussion-type screen, or it creates
            // a discussion group at once with an empty DiscussGroupInfo.
            if (ImHelper.enableDiscussionType()) {//选择讨论类型
                fragmentActivity.startActivity(new Intent(fragmentActivity, DiscussTypeActivity.class));
            } else {
                ImHelper.createDiscuss((SoftBaseActivity) fragmentActivity, new DiscussGroupInfo());
            }
        }

        @Override
        public void onCancel() {

        }
    };

    public MainMenuDialog(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        this.chParam = CHHelper.createCHParam(CH_TYPE.APP_CREATE_DISCUSS);
    }

    /**
     * 显示
     *
     * @param view
     */
    public void showDialog(View view) {
        EasyPopup.create().setContentView(fragmentActivity, R.layout.view_main_more_menu)
                .setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimColor(Color.parseColor("#26000000")).setOnViewListener((contentView, popupWindow) -> {
            // Hides the discussion entry when ImHelper reports its API unavailable. The hidden
            // view still gets its click listener below.
            if (!ImHelper.checkApiAvailable()) {
                contentView.findViewById(R.id.menu_discussion).setVisibility(View.GONE);
            }
            //扫一扫
            contentView.findViewById(R.id.menu_scan).setOnClickListener(v -> {
                popupWindow.dismiss();
                // The prompt shows while the system asks for a rationale, or until the user has
                // confirmed it once, because confirming stores the flag as true. After that,
                // gotoScan runs directly unless a rationale is wanted. Cancel closes the prompt
                // without requesting the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, Manifest.permission.CAMERA) || !(boolean) SpfUtil.getValue("showPermissionTipandroid.permission.CAMERA", false)) {
                    TwoBtnPromptDialog twoBtnPromptDialog = new TwoBtnPromptDialog(fragmentActivity);
                    twoBtnPromptDialog.setPromptLeftBtnText(R.string.cancel);
                    twoBtnPromptDialog.setPromptRightBtnText(R.string.ok);
                    twoBtnPromptDialog.setPromptLeftBtnClick(v1 -> twoBtnPromptDialog.closePromptDialog());
                    twoBtnPromptDialog.setPromptRightBtnClick(v12 -> {
                        twoBtnPromptDialog.closePromptDialog();
                        SpfUtil.setValue("showPermissionTipandroid.permission.CAMERA", true);
                        gotoScan();
                    });
                    twoBtnPromptDialog.showPromptDialog(R.string.permission_tip_camera);
                } else {
                    gotoScan();
                }
            });
            //创建讨论组
            contentView.findViewById(R.id.menu_discussion).setOnClickListener(v -> {
                popupWindow.dismiss();
                // Restarts the contact chooser. releaseSource is called before init, then
                // jumpToChoose opens it with the shared chParam and chListener.
                CHHelper.releaseSource();
                CHHelper.init(fragmentActivity, chParam, chListener);
                CHHelper.jumpToChoose();
            });
            //常用功能
            contentView.findViewById(R.id.menu_often).setOnClickListener(v -> {
                popupWindow.dismiss();
                fragmentActivity.startActivity(new Intent(fragmentActivity, QuickEntryActivity.class));
            });
        }).apply().showAtAnchorView(view, 2, 0);
    }

    //到扫描界面
    private void gotoScan() {
        // Requests the camera permission on every call, even when it is already granted. A grant
        // opens ScanActivity and records a count event. A denial shows the camera permission tip
        // only when the host is a SoftBaseActivity, and otherwise does nothing.
        RxPermissions rxPermissions = new RxPermissions(fragmentActivity);
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(grant -> {
            if (grant) {
                fragmentActivity.startActivity(new Intent(fragmentActivity, ScanActivity.class));
                AnalysisUtil.eventTriggered("20000_04_02", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
            } else if (fragmentActivity instanceof SoftBaseActivity) {
                PermissionUtil.showPermissionTip(fragmentActivity, R.string.p_camera, true);
            }
        });
    }
}
