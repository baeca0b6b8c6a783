/*
 * An activity that runs in one of two modes, chosen by the "pageMode" intent extra. In work-group
 * mode it builds one row per work-group ImMessage held by MySoftDataManager, sorts the rows and
 * rebuilds them whenever the local broadcast "REFRESH_WORK_GROUP_UI" arrives. In ALL mode it asks
 * ImHttpService for every discussion and fills a RecyclerView when handleMessage receives the
 * result; tapping a discussion hands it to CHHelper.selectContact. Both modes share one
 * empty-state TextView, and each mode sets that view's text itself. The receiver is registered and
 * unregistered under the same mode test, so the two calls stay paired.
 */
package com.zalrevio.mobileplatform.work.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.im.adapter.MultiAdapter;
import com.zalrevio.mobileplatform.im.entity.DataType;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ImMessage;
import com.zalrevio.mobileplatform.im.entity.ItemBean;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.MessageMergeUtil;
import com.zalrevio.mobileplatform.im.util.MsgListComparator;
import com.zalrevio.mobileplatform.work.adapter.WorkListV3Adapter;
import com.zalrevio.mobileplatform.work.entity.ConversationListEntity;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.cordova.MContact.CHHelper;

/**
 * 工作群：消息列表中折叠的群聊会话；或者在选人界面中选择我加入的讨论组
 */
public class WorkGroupActivity extends SoftBaseActivity {

    /**
     * The int values travel through the "pageMode" intent extra. Any value other than ALL's 1
     * falls into the work-group branch.
     */
    public enum PageMode {
        WORK_GROUP(0),//工作群的群聊会话，点击进入会话
        ALL(1);//我加入的全部讨论组，点击即选中

        private int value;

        PageMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Defaults to WORK_GROUP so that onDestroy's test still works before onCreateView has read the
     * extra.
     */
    private int pageMode = PageMode.WORK_GROUP.value();
    private TextView emptyView;
    private WorkListV3Adapter conversationAdapter;
    /**
     * Work-group mode rows; each row's data is an ImMessage, which the click handler relies on
     * when it casts.
     */
    private final ArrayList<ConversationListEntity> conversations = new ArrayList<>();
    private MultiAdapter discussAdapter;
    /**
     * ALL-mode rows, replaced as a whole on each successful fetch.
     */
    private final ArrayList<ItemBean> discussions = new ArrayList<>();

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_group);
        pageMode = getIntent().getIntExtra("pageMode", PageMode.WORK_GROUP.value());
        emptyView = findViewById(R.id.work_group_empty);
        setLeftLabelVisibility(View.VISIBLE);
        setRightOneVisibility(View.GONE);
        setRightTwoVisibility(View.GONE);
        if (pageMode == PageMode.ALL.value()) {
            setLeftLableText(R.string.contact_choose_group);
            initDiscussList();
            // A false return is treated as having no network: no progress dialog is shown and the
            // list stays empty.
            if (ImHttpService.getAllDiscussions(this, "", mHandler)) {
                showProgressDialog();
            } else {
                ToastUtil.showToastDefault(R.string.no_net);
            }
        } else {
            setLeftLableText(R.string.work_group);
            initConversationList();
            refreshConversations();
            // Registered only in this branch; onDestroy unregisters under the matching condition.
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_WORK_GROUP_UI"));
        }
    }

    private void initConversationList() {
        ListView listView = findViewById(R.id.work_group_list);
        conversationAdapter = new WorkListV3Adapter(this, conversations);
        listView.setAdapter(conversationAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Guards against a position that no longer exists after the list was rebuilt.
            if (ListUtil.isNotOutOfBounds(conversations, position)) {
                ImMessage imMessage = (ImMessage) conversations.get(position).getData();
                if (imMessage != null && imMessage.getConversation() != null) {
                    ImHelper.onMessageClick(this, imMessage.getConversation(), StringUtils.getNoneNullString(imMessage.getTitle()));
                }
            }
        });
    }

    /**
     * One row per group conversation that the message list folds into its work-group row, newest
     * message first.
     */
    private void refreshConversations() {
        conversations.clear();
        // Messages that are null or have no conversation are skipped, so the row count can be
        // lower than the source list's size.
        for (ImMessage imMessage : ListUtil.copyArrayList(MySoftDataManager.getInstance().getImWorkGroupMsgList())) {
            if (imMessage != null && imMessage.getConversation() != null) {
                ConversationListEntity entity = new ConversationListEntity();
                entity.setMsgSourceType(MessageMergeUtil.DataSource.IM.value());
                entity.setData(imMessage);
                entity.setMsgCount(imMessage.getConversation().getUnreadMsgCount());
                if (imMessage.getConversation().getLastMessage() != null) {
                    // With no last message, time keeps the entity's default of -1.
                    entity.setTime(imMessage.getConversation().getLastMessage().getMsgTime());
                }
                conversations.add(entity);
            }
        }
        Collections.sort(conversations, new MsgListComparator());
        // The adapter gets the same list instance, refilled in place, and is then told to redraw.
        conversationAdapter.setData(conversations);
        conversationAdapter.notifyDataSetChanged();
        // The text is set again on every refresh because the empty view is shared with ALL mode.
        emptyView.setText(R.string.work_group_empty);
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void initDiscussList() {
        // ALL mode swaps the ListView for the RecyclerView; only one of them is visible.
        findViewById(R.id.work_group_list).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.work_group_discuss_list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        discussAdapter = new MultiAdapter(this, discussions);
        discussAdapter.setBindViewListener((holder, position) -> {
            // Positions outside the list are ignored, so binding a stale row does nothing.
            if (!ListUtil.isNotOutOfBounds(discussions, position)) {
                return;
            }
            ItemBean itemBean = discussions.get(position);
            if (itemBean.type == DataType.HISTORY_DISCUSS.value()) {
                final DiscussGroupInfo discuss = (DiscussGroupInfo) itemBean.data;
                holder.historyDiscussName.setText(StringUtils.getNoneNullString(discuss.getDiscussionGroupName()));
                // The count label stays blank when the member list is empty; otherwise it shows
                // the size, for example 5 members gives the string with "5".
                holder.historyDiscussCount.setText(ListUtil.isEmpty(discuss.getJoinedMember()) ? ""
                        : getString(R.string.im_create_discuss_count, "" + discuss.getJoinedMember().size()));
                holder.itemView.setOnClickListener(view -> {
                    SubContact contact = new SubContact();
                    // A discussion is passed on as a contact of type DISCUSS, with its discussion
                    // id placed in the IM user id field.
                    contact.setContactType(ItemType.DISCUSS.value());
                    contact.setImUserId(discuss.getDiscussionId());
                    contact.setName(discuss.getDiscussionGroupName());
                    CHHelper.selectContact(contact);
                });
            } else if (itemBean.type == DataType.HISTORY_DISCUSS_CATEGORY.value()) {
                // Category rows carry their title as a plain String in data.
                holder.historyDiscussCategoryName.setText((String) itemBean.data);
            }
        });
        recyclerView.setAdapter(discussAdapter);
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConversations();
        }
    };

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 293://获取讨论组成功
                hideProgressDialog();
                discussions.clear();
                // A non-list result leaves the list empty, so the empty message shows.
                if (msg.obj instanceof ArrayList) {
                    discussions.addAll((ArrayList<ItemBean>) msg.obj);
                }
                // The empty view is updated only on success; on failure it keeps its previous
                // state.
                discussAdapter.notifyDataSetChanged();
                emptyView.setText(R.string.work_group_no_discuss);
                emptyView.setVisibility(discussions.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 294://获取讨论组失败
                hideProgressDialog();
                ToastUtil.showToastDefault(R.string.im_get_discuss_info_fail);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Same test as registration, so the receiver is unregistered only in the mode that
        // registered it.
        if (pageMode != PageMode.ALL.value()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }
}
