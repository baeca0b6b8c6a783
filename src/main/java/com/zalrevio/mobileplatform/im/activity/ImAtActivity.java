/*
 * Shows the members of one group chat, except the current user, as an alphabetical picker and
 * returns the chosen member's IM id, or "ALL", to the caller under the "imUserId" key. Loading
 * runs in two stages on a cached thread pool. getGroupMembers loads the group and its member ids
 * into joinList, then posts GET_DATA_FINISH. The handler for that message calls dealData, which
 * rebuilds and sorts the shared data list and posts REFRESH_UI, and refreshUI then hands the list
 * and the index letters to the adapter and side bar. Member joins, exits, owner changes and user
 * info changes each rerun one of the two stages. The search row opens ImAtSearchActivity with the
 * same list, and that screen's result is passed straight back up.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.sortlistview.SideBar;
import com.zalrevio.mobileplatform.im.adapter.ImAtAdapter;
import com.zalrevio.mobileplatform.im.entity.ImAtBean;
import com.zalrevio.mobileplatform.im.entity.ImAtType;
import com.zalrevio.mobileplatform.im.receiver.ImUserInfoChangeObserver;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImAtActivity extends SoftBaseActivity implements ImEventListener {

    /**
     * Message codes that pool threads post to mHandler. GET_DATA_FINISH starts the list rebuild,
     * and REFRESH_UI pushes the rebuilt list to the views.
     */
    private static final int GET_DATA_FINISH = 1;
    private static final int REFRESH_UI = 2;

    private RecyclerView recyclerView;
    private ImAtAdapter adapter;
    /**
     * Rows in display order: a search row, the all-members row, then one divider per first letter
     * followed by that letter's members. dealData rebuilds it under its own lock, and the search
     * screen receives it as well.
     */
    private ArrayList<ImAtBean> data;
    private MyComparator myComparator;
    /**
     * Group id read from the launching intent. It is used for both the server group lookup and the
     * member fetch.
     */
    private String sessionId = "";
    private EMGroup group;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Member ids of the group, with the owner put first when the fetched list lacks it. A pool
     * thread replaces the whole list on each fetch.
     */
    private ArrayList<String> joinList;
    /**
     * First letters that already have a divider in the current rebuild, so each letter gets
     * exactly one divider. It is also the source of sortArray.
     */
    private HashSet<String> sortLetters;
    /**
     * Side bar letters, sorted case-insensitively. Because "#" has a lower character code, it
     * comes before A here even though # rows are placed last in the list.
     */
    private String[] sortArray;
    private ExecutorService threadPool;


    /**
     * On a user info change the member ids are kept, and only names, avatars and pinyin are
     * rebuilt from EaseUserUtils. dealData is started on the UI thread and then moves its work to
     * the pool.
     */
    private ImUserInfoChangeObserver imUserInfoChangeObserver = new ImUserInfoChangeObserver(mHandler, new ImUserInfoChangeObserver.ImUserInfoChange() {
        @Override
        public void onChange(boolean selfChange) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealData();
                }
            });
        }
    });

    @Override
    public void handleMessage(Message msg) {
        // Second loading stage: a finished member fetch starts the rebuild, and a finished rebuild
        // starts the view update on this thread.
        switch (msg.what) {
            case GET_DATA_FINISH:
                dealData();
                break;
            case REFRESH_UI:
                refreshUI();
                break;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_im_at);
        initData();
        initView();
        // initData must run first, because it creates the pool and joinList that this fetch uses.
        getGroupMembers(true);
    }

    private void initData() {
        myComparator = new MyComparator();
        joinList = new ArrayList<>();
        data = new ArrayList<>();
        sortLetters = new HashSet<>();
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getStringExtra("sessionId");
        }
        // A cached pool lets a fetch and several rebuilds run at the same time. The lock on data
        // keeps the rebuilds from overlapping.
        threadPool = Executors.newCachedThreadPool();
        ImHelper.addImEventListener(this);
    }

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.im_choose_at_person);
        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImAtAdapter(this);
        adapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(adapter);
        dialog = findViewById(R.id.dialog);
        sideBar = findViewById(R.id.sideBar);
        Drawable leftIconDra = ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_local_contacts_indexer);
        leftIconDra.setAlpha(60);
        ViewUtil.setBackground(dialog, leftIconDra);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(letter.charAt(0));
                // A letter with no matching row gives -1, and the list stays where it is.
                if (position != -1) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
        // Registered against the shared app context. onDestroy unregisters it with the same
        // context.
        ImHelper.registerImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
    }

    private void refreshUI() {
        if (adapter != null) {
            adapter.setData(data);
        }
        if (sideBar != null) {
            if (sortArray != null) {
                // Height is one singleHeight per letter; for example, 5 letters give 5 *
                // singleHeight pixels. The bar is 30dp wide and centred on the right edge, so
                // touches map onto the letters.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dip2px(30f),
                        SideBar.singleHeight * sortArray.length);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                sideBar.setLayoutParams(params);
            }
            sideBar.setIndexs(sortArray);
        }
        //排除空数据
        ImUserProviderUtil.excludeNoPersonInfoData(joinList);
    }

    private void dealData() {
        // After onDestroy calls shutdownNow, execute would throw RejectedExecutionException. Late
        // observer callbacks stop here instead.
        if (threadPool.isShutdown()) {
            return;
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Overlapping rebuilds would interleave clear and add on the same list. The lock
                // makes each rebuild run as a whole.
                synchronized (data) {
                    sortLetters.clear();
                    data.clear();
                    //搜索条
                    ImAtBean searchBean = new ImAtBean();
                    searchBean.setType(ImAtType.SEARCH.value());
                    searchBean.setName("");
                    data.add(searchBean);
                    //添加“所有人”
                    ImAtBean allBean = new ImAtBean();
                    allBean.setType(ImAtType.ALL.value());
                    allBean.setName(getString(com.hyphenate.easeui.R.string.all_members));
                    data.add(allBean);

                    //除自己外的群聊人员数量，显示在“所有人”旁边
                    int size = 0;
                    for (int i = 0; i < joinList.size(); i++) {
                        String imUserId = joinList.get(i);
                        if (!TextUtils.isEmpty(imUserId)) {
                            // The current user is left out and is not counted.
                            if (!imUserId.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                                ImAtBean atBean = new ImAtBean();
                                atBean.setImUserId(imUserId);
                                EaseUser easeUser = EaseUserUtils.getUserInfo(imUserId);
                                // A member without cached user info is still added and counted,
                                // but gets no name, pinyin or letter. That row sorts just after
                                // the all-members row and binds with the error avatar.
                                if (easeUser != null) {
                                    atBean.setAvatar(easeUser.getAvatar());
                                    atBean.setName(easeUser.getNickname());
                                    atBean.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(atBean.getName()));
                                    String firstLetter = "";
                                    if (!StringUtils.isNull(atBean.getFullPinYin())) {
                                        firstLetter = atBean.getFullPinYin().substring(0, 1).toUpperCase(Locale.US);
                                    }
                                    // Only an ASCII capital counts as a letter. A pinyin starting
                                    // with a digit, or an empty pinyin, files the member under #.
                                    if (!firstLetter.matches("[A-Z]")) {
                                        firstLetter = "#";
                                    }
                                    atBean.setFirstLetter(firstLetter);
                                    atBean.setJianPin(PinYinUtil.splitSingleWordPinyin(atBean.getName()));
                                    if (!sortLetters.contains(firstLetter)) {
                                        sortLetters.add(firstLetter);
                                        // The divider's fullPinYin is just its letter, e.g. "Z".
                                        // That compares below a member's longer pinyin such as
                                        // "zhang" or "Zhang", so the divider leads its group.
                                        ImAtBean labelBean = new ImAtBean();
                                        labelBean.setType(ImAtType.DIVIDER.value());
                                        labelBean.setFirstLetter(firstLetter);
                                        labelBean.setFullPinYin(firstLetter);
                                        data.add(labelBean);
                                    }
                                }
                                size++;
                                data.add(atBean);
                            }
                        }
                    }
                    // Count shown beside all members. For example, 8 non-empty ids that include
                    // the current user give "(7)".
                    allBean.setName(getString(com.hyphenate.easeui.R.string.all_members) + "(" + size + ")");

                    // Collections.sort is stable. The search and all-members rows tie on empty
                    // letter and pinyin, so they keep their insertion order at the top.
                    Collections.sort(data, myComparator);

                    sortArray = new String[sortLetters.size()];
                    sortLetters.toArray(sortArray);
                    Arrays.sort(sortArray, String.CASE_INSENSITIVE_ORDER);

                    hideProgressDialog();
                    mHandler.sendEmptyMessage(REFRESH_UI);
                }
            }
        });
    }

    private void getGroupMembers(boolean showDialog) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no network the toast shows and GET_DATA_FINISH is still sent. The list
                    // is then built from whatever joinList already holds, which is empty on first
                    // open, giving only the search and all-members rows.
                    if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
                        ToastUtil.showToastDefault(R.string.no_net);
                    } else {
                        if (showDialog) {
                            showProgressDialog();
                        }
                        group = EMClient.getInstance().groupManager().getGroupFromServer(sessionId, false);
                        //获取所有群成员
                        joinList = ImHelper.fetchGroupMembers(sessionId);
                        // The owner is inserted at index 0 when the member list does not contain
                        // it. A null group skips this step.
                        if (group != null && !joinList.contains(group.getOwner())) {
                            joinList.add(0, group.getOwner());
                        }
                    }
                    mHandler.sendEmptyMessage(GET_DATA_FINISH);
                } catch (Exception e) {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Request code for the search screen. onActivityResult forwards only results that carry this
     * code.
     */
    private static final int SEARCH_JOIN_REQUEST_CODE = 0x01;

    /**
     * Binds each row by its type. Tapping a person row or the all-members row ends this screen
     * with the chosen id; dividers and the search row cannot be selected.
     */
    private ImAtAdapter.BindViewListener bindViewListener = new ImAtAdapter.BindViewListener() {

        @Override
        public void bindView(ImAtAdapter.Holder holder, int position, final ImAtBean imAtBean) {
            if (holder == null || imAtBean == null) {
                return;
            }
            if (imAtBean.getType() == ImAtType.PERSON.value()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                // The last person of a letter section gets a full-width divider, and the other
                // persons get a divider indented by 57dp.
                if (adapter.isSelectionBottom(position)) {
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = DensityUtils.dip2px(57);
                }
                holder.divider.setLayoutParams(params);
                // Avatar order: the remote image if a URL is set; otherwise a default image on a
                // pinyin-based background if there is a name; otherwise the error image.
                if (!TextUtils.isEmpty(imAtBean.getAvatar())) {
                    MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.avatar, imAtBean.getAvatar(), 0, false);
                } else {
                    if (!TextUtils.isEmpty(imAtBean.getName())) {
                        holder.avatar.setImageResource(R.drawable.avatar_default);
                        ViewUtil.setBackground(holder.avatar, DrawableUtil.getDefaultIconDrawable(imAtBean.getFullPinYin()));
                    } else {
                        holder.avatar.setImageResource(R.drawable.avatar_error);
                    }
                }
                holder.name.setText(imAtBean.getName());
            } else if (imAtBean.getType() == ImAtType.ALL.value()) {
                holder.divider.setVisibility(View.GONE);
                MyAppUtil.displayImageView(R.drawable.icon_im_at_all, R.drawable.icon_im_at_all, holder.avatar, imAtBean.getAvatar(), 0, false);
                holder.name.setText(imAtBean.getName());
            } else if (imAtBean.getType() == ImAtType.SEARCH.value()) {
                holder.search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ImAtActivity.this, ImAtSearchActivity.class);
                        // The whole list is sent, including the search, all-members and divider
                        // rows. The search screen keeps only the person rows.
                        intent.putParcelableArrayListExtra("join", data);
                        startActivityForResult(intent, SEARCH_JOIN_REQUEST_CODE);
                    }
                });
            } else if (imAtBean.getType() == ImAtType.DIVIDER.value()) {
                holder.label.setText(imAtBean.getFirstLetter());
            }

            if (imAtBean.getType() != ImAtType.DIVIDER.value()) {
                if (imAtBean.getType() != ImAtType.SEARCH.value()) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The all-members row returns the literal "ALL" in place of a user id.
                            if (imAtBean.getType() == ImAtType.ALL.value()) {
                                intent.putExtra("imUserId", "ALL");
                            } else {
                                intent.putExtra("imUserId", imAtBean.getImUserId());
                            }
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picking a member on the search screen also closes this screen, with the same "imUserId"
        // extra. A cancelled search leaves this screen open.
        if (requestCode == SEARCH_JOIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("imUserId", data.getStringExtra("imUserId"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onMemberExited(String groupId, String member) {
        // Group events refetch without the progress dialog. The groupId argument is not compared
        // with sessionId, so an event for any group triggers a refetch.
        getGroupMembers(false);
    }

    @Override
    public void onMemberJoined(String groupId, String member) {
        getGroupMembers(false);
    }

    @Override
    public void onSeekToMsg(String msgId) {

    }

    @Override
    public void onOwnerChanged(String groupId) {
        getGroupMembers(false);
    }

    @Override
    public void onTopicChange(String groupId) {

    }

    @Override
    public void onClearRecord(String sessionId) {

    }

    @Override
    public void onGroupDestroyed(String groupId) {

    }

    @Override
    public void onGroupNameChange(String groupId, String newName) {

    }

    @Override
    public void onOperateChange(String groupId) {

    }

    /**
     * Sort order: rows without a letter (search, all-members, members lacking info) come first,
     * then letters A to Z, then #. Rows with the same letter are ordered by full pinyin.
     */
    class MyComparator implements Comparator<ImAtBean> {
        @Override
        public int compare(ImAtBean lhs, ImAtBean rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            boolean lhsHash = StringUtils.getNoneNullString(lhs.getFirstLetter()).equals("#");
            boolean rhsHash = StringUtils.getNoneNullString(rhs.getFirstLetter()).equals("#");
            if (lhsHash != rhsHash) {
                // # rows go after all others. For example, "#" against "A" returns 1 even though
                // '#' is the lower character.
                return lhsHash ? 1 : -1;
            }
            if (StringUtils.getNoneNullString(lhs.getFirstLetter()).equalsIgnoreCase(StringUtils.getNoneNullString(rhs.getFirstLetter()))) {
                return StringUtils.getNoneNullString(lhs.getFullPinYin()).compareTo(StringUtils.getNoneNullString(rhs.getFullPinYin()));
            } else {
                return StringUtils.getNoneNullString(lhs.getFirstLetter()).compareTo(StringUtils.getNoneNullString(rhs.getFirstLetter()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (threadPool != null) {
            // shutdownNow interrupts running fetches and rebuilds. After this, dealData's
            // isShutdown check stops any later rebuild.
            threadPool.shutdownNow();
        }
        ImHelper.unregisterImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
        ImHelper.removeImEventListener(this);
    }
}
