/*
 * Lets the user tick members of a discussion group and remove them from it. The list is built from
 * the group's joined members minus the current user. Ticking a row adds it to operate, and the
 * header's right button is enabled only while operate holds someone. Pressing it removes each
 * ticked member on a worker thread, records failures in errorIds, notifies the IM listeners and
 * posts REMOVE_MEMBERS_FINISH to mHandler. handleMessage then closes the screen if every removal
 * worked, or rebuilds the list and shows a failure toast, while a user info observer redraws rows
 * when cached profiles change.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.adapter.RemoveUserAdapter;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.receiver.ImUserInfoChangeObserver;
import com.zalrevio.mobileplatform.im.util.IMExceptionUtil;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class RemoveUserActivity  extends SoftBaseActivity {
    /**
     * Group read from the data bundle of the launch intent; successful removals also delete
     * members from its joined member list.
     */
    private DiscussGroupInfo discussGroupInfo;
    /**
     * Rows shown: joined members other than the current user, refilled in place by initListData so
     * the adapter keeps the same list object.
     */
    private ArrayList<DetailUserInfo> viewData;
    private RemoveUserAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Members currently ticked, without duplicates; the remove thread builds its id array from it
     * in the same order.
     */
    private ArrayList<DetailUserInfo> operate = new ArrayList<>();
    /**
     * Ids whose removal threw in the last run; cleared at the start of each run and read by
     * handleMessage to decide whether to close.
     */
    private ArrayList<String> errorIds = new ArrayList<>();
    private TextView emptyLayout;

    /**
     * Fires on mHandler when cached user info changes; the rows are redrawn so onBinderView
     * reloads names and avatars from the cache.
     */
    private ImUserInfoChangeObserver imUserInfoChangeObserver = new ImUserInfoChangeObserver(mHandler, new ImUserInfoChangeObserver.ImUserInfoChange() {
        @Override
        public void onChange(boolean selfChange) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    });

    /**
     * Code of the message the remove thread posts when done; handleMessage acts only on this code.
     */
    public static final int REMOVE_MEMBERS_FINISH = 291;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remove_user);
        initData();
        initView();
        // The remove button starts disabled because operate is empty, and the empty view shows
        // when the group has no other member.
        refreshRightTopMenu();
        checkEmptyLayout();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                discussGroupInfo = bundle.getParcelable("discussGroupInfo");
            }
        }
        initListData();

    }

    private void initListData() {
        // Runs at creation and again after a partly failed removal, so both lists are cleared and
        // every kept member is unticked, dropping the earlier selection.
        if(viewData==null){
            viewData=new ArrayList<>();
        }
        viewData.clear();
        operate.clear();
        if(discussGroupInfo!=null&& !ListUtil.isEmpty(discussGroupInfo.getJoinedMember())){
            for(int i=0;i<discussGroupInfo.getJoinedMember().size();i++){
                DetailUserInfo user=discussGroupInfo.getJoinedMember().get(i);
                // Members without an IM id and the current user (compared ignoring case) are left
                // out, so the user cannot pick themselves.
                if(user!=null&&!TextUtils.isEmpty(user.imUserId)
                        &&!user.imUserId.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)){
                    user.select = false;
                    viewData.add(user);
                }
            }

        }
    }

    private void initView() {
        initHeadView();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RemoveUserAdapter(this,viewData);
        adapter.setIbinderViewListener(listener);
        recyclerView.setAdapter(adapter);
        emptyLayout = (TextView) findViewById(R.id.emptyLayout);
        // Registered with the application context; onDestroy unregisters it with the same context.
        ImHelper.registerImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
    }

    private RemoveUserAdapter.IbinderViewListener listener = new RemoveUserAdapter.IbinderViewListener() {

        @Override
        public void onBinderView(final RemoveUserAdapter.UsersChooseHolder holder, ArrayList<DetailUserInfo> listData, final int position) {
            if (holder == null || !ListUtil.isNotOutOfBounds(listData,position)) {
                return;
            }
            // A recycled holder may still show another member's avatar, name or tick, so these are
            // reset before binding.
            ViewUtil.setBackground(holder.icon, null);
            holder.name.setText("");
            ViewUtil.setBackground(holder.select, null);
            final DetailUserInfo conversationUserInfo = listData.get(position);
            if (conversationUserInfo != null) {
                EaseUser easeUser = EaseUserUtils.getUserInfo(conversationUserInfo.imUserId);
                if (easeUser != null) {
                    // Fresh values from the user cache overwrite the member object itself, so the
                    // group info and operate see the same updated id, name, avatar and wzsUserId.
                    conversationUserInfo.imUserId = easeUser.getUsername();
                    conversationUserInfo.name = easeUser.getNickname();
                    conversationUserInfo.avatar = easeUser.getAvatar();
                    conversationUserInfo.wzsUserId = easeUser.getWzsUserId();
                }
                setUserInfo(holder, conversationUserInfo);
                if (conversationUserInfo.select) {
                    holder.select.setBackgroundResource(R.drawable.main_page_setting_select);
                } else {
                    holder.select.setBackgroundResource(R.drawable.main_page_setting_unselect);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tick is stored on the member object, so it survives the row being
                        // rebound or recycled.
                        conversationUserInfo.select =!conversationUserInfo.select;
                        if (conversationUserInfo.select) {
                            holder.select.setBackgroundResource(R.drawable.main_page_setting_select);
                        } else {
                            holder.select.setBackgroundResource(R.drawable.main_page_setting_unselect);
                        }
                        collectOperate(conversationUserInfo, conversationUserInfo.select);
                        refreshRightTopMenu();
                    }
                });
            }
        }
    };

    private void setUserInfo(final RemoveUserAdapter.UsersChooseHolder holder, final DetailUserInfo conversationUserInfo) {
        // runOnUiThread runs the block at once when already on the UI thread, as during binding.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holder != null && conversationUserInfo != null) {
                    // Avatar order: an avatar URL is loaded; otherwise a name gives the default
                    // image over a background derived from its full pinyin; otherwise the error
                    // avatar is shown.
                    if (!TextUtils.isEmpty(conversationUserInfo.avatar)) {
                        MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.icon, conversationUserInfo.avatar, 0, false);
                    } else if (!TextUtils.isEmpty(conversationUserInfo.name)) {
                        ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(conversationUserInfo.name)));
                        holder.icon.setImageResource(R.drawable.avatar_default);
                    } else {
                        holder.icon.setImageResource(R.drawable.avatar_error);
                    }
                    holder.name.setText(conversationUserInfo.name);
                }
            }
        });
    }

    private void refreshRightTopMenu(){
        // An empty selection disables the remove button and greys its text; any selection enables
        // it.
        if (ListUtil.isEmpty(operate)) {
            setRightTwoLayoutEnable(false);
            setRightTwoTextColor(ContextCompat.getColor(getBaseContext(), R.color.bg_get_captcha_disable));
        } else {
            setRightTwoLayoutEnable(true);
            setRightTwoTextColor(ContextCompat.getColor(getBaseContext(), R.color.bg_get_captcha_normal));
        }
    }

    private void checkEmptyLayout() {
        if(ListUtil.isEmpty(viewData)){
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void initHeadView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftEnableClick(true);
        setRightTwoVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20));
        params.rightMargin = DensityUtils.dip2px(12);
        setRightTwoLayoutParams(params);
        setLeftLableText(R.string.im_move_person);
        setRightTwoContent(R.string.im_move);
        setRightTwoLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(discussGroupInfo!=null){
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // users[i] and operate.get(i) are the same member, which lets a
                            // successful removal delete operate.get(i) from the group's member
                            // list. Removals run one at a time; a failing one is reported through
                            // IMExceptionUtil, its id is kept in errorIds, and the loop goes on
                            // with the rest.
                            String users[] = new String[operate.size()];
                            for(int i = 0;i<operate.size();i++) {
                                users[i] = operate.get(i).imUserId;
                            }
                            errorIds.clear();
                            if (users.length > 0) {
                                for (int i = 0; i < users.length; i++) {
                                    try{
                                        ImHelper.removeUserFromGroup(discussGroupInfo.getOwner(), discussGroupInfo.getDiscussionId(), users[i]);
                                        discussGroupInfo.getJoinedMember().remove(operate.get(i));
                                    }catch (HyphenateException e){
                                        IMExceptionUtil.deleteMemberToDiscussionException(e.getMessage());
                                        if(!TextUtils.isEmpty(users[i])) {
                                            errorIds.add(users[i]);
                                        }
                                    }
                                }
                            }
                            // Listeners are notified whether or not any removal failed.
                            for (ImEventListener listener : ImHelper.getInstance().imEventListener) {
                                if (listener != null) {
                                    listener.onOperateChange(discussGroupInfo.getDiscussionId());
                                }
                            }
                            // Posting to mHandler moves the result handling back to the UI thread.
                            mHandler.sendMessage(mHandler.obtainMessage(REMOVE_MEMBERS_FINISH));
                        }
                    }).start();
                }

            }
        });
    }


    private void collectOperate(DetailUserInfo conversationUserInfo, boolean select) {
        // contains and remove rely on DetailUserInfo equality; the checks keep a member from being
        // listed twice and make a repeated call with the same state change nothing.
        if (select && !operate.contains(conversationUserInfo)) {
            operate.add(conversationUserInfo);
        } else if (!select && operate.contains(conversationUserInfo)) {
            operate.remove(conversationUserInfo);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog is hidden for every message before the code is checked.
        hideProgressDialog();
        switch (msg.what) {
            case REMOVE_MEMBERS_FINISH:
                if(ListUtil.isEmpty(errorIds)){
                    finish();
                }
                else{
                    // On partial failure the list is rebuilt from the group's member list, which
                    // no longer holds the removed members, and operate is emptied, so the button
                    // is disabled until a new selection.
                    initListData();
                    refreshRightTopMenu();
                    adapter.setData(viewData);
                    ToastUtil.showToastDefault(R.string.im_move_person_from_dis_fail);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImHelper.unregisterImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
    }
}
