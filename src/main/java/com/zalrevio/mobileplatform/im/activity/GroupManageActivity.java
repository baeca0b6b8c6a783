/*
 * Handles transferring group ownership for a discussion. Tapping changeOwner opens
 * ChangeOwnerActivity with the group info, and its OK result carries the chosen imUserId, which is
 * kept in newOwner and sent to ImHttpService.updateGroupCreator. On UPDATE_CREATOR_SUCCESS, a tip
 * message naming the new owner is sent through ImHelper with the original owner id, and every
 * non-null registered ImEventListener is told. The owner is then saved locally and the screen
 * closes. On failure a toast is shown.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

public class GroupManageActivity extends SoftBaseActivity implements View.OnClickListener {

    public static final int UPDATE_CREATOR_SUCCESS = 1;
    public static final int UPDATE_CREATOR_FAIL = 2;
    /**
     * 转移群主
     */
    public static final int CHANGE_OWNER = 18;
    private DiscussGroupInfo discussGroupInfo;

    /**
     * 原群主imUserId
     */
    private String originalCreator = "";
    /**
     * 转移后的群主imUserId
     */
    private String newOwner = "";

    private TextView changeOwner;

    @Override
    public void handleMessage(Message msg) {
        hideProgressDialog();
        switch (msg.what) {
            case UPDATE_CREATOR_SUCCESS:
                // The nickname is looked up for newOwner, which was set in onActivityResult before
                // the request was sent.
                EaseUser newOwnerUser = EaseUserUtils.getUserInfo(newOwner);
                ImHelper.sendChangeOwnerTipMsg(originalCreator, discussGroupInfo.getDiscussionId(), getString(R.string.im_change_owner_success_tip, newOwnerUser.getNickname()));
                for (ImEventListener imEventListener : ImHelper.getInstance().imEventListener) {
                    if (imEventListener != null) {
                        imEventListener.onOwnerChanged(discussGroupInfo.getDiscussionId());
                    }
                }
                // The owner is changed only after the listeners have been notified, then saved
                // with the OWNER update type.
                discussGroupInfo.setOwner(newOwner);
                ImHttpService.setDiscussionGroupInfo(this, null, discussGroupInfo.getDiscussionId(), discussGroupInfo, ImHttpService.UpdateType.OWNER.value());
                finish();
                break;
            case UPDATE_CREATOR_FAIL:
                ToastUtil.showToastDefault(R.string.im_change_owner_fail);
                break;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_manage);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            discussGroupInfo = intent.getParcelableExtra("discussGroupInfo");
            // originalCreator is captured here, before any transfer, so the success tip still
            // refers to the previous owner.
            originalCreator = discussGroupInfo.getOwner();
        }
    }

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.im_group_manage);
        changeOwner = findViewById(R.id.changeOwner);
        changeOwner.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeOwner:
                Intent intent = new Intent(this, ChangeOwnerActivity.class);
                intent.putExtra("discussGroupInfo", discussGroupInfo);
                startActivityForResult(intent, CHANGE_OWNER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改群主
        if (requestCode == CHANGE_OWNER && resultCode == RESULT_OK && data != null) {
            // Kept in the field, not only passed on, because handleMessage needs it when the
            // success message arrives.
            newOwner = data.getStringExtra("imUserId");
            if (discussGroupInfo != null) {
                changeOwner(discussGroupInfo.getDiscussionId(), newOwner);
            }
        }
    }

    private void changeOwner(String groupId, String newOwner) {
        if (ImHttpService.updateGroupCreator(this, mHandler, groupId, newOwner)) {
            // The dialog is shown only when the request was sent; handleMessage hides it on either
            // result.
            showProgressDialog();
        } else {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }
}
