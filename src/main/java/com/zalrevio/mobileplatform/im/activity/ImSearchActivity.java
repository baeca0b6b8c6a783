/*
 * Searches one chat conversation's messages in the local message store as the user types, and
 * lists the hits newest first. Each edit that leaves a non-empty keyword starts
 * searchMessageFromDB on a new thread, which pages through the store and passes every hit to a
 * callback. The callback moves to the UI thread and drops the batch if a newer search or a clear
 * has since advanced searchTime. Otherwise it filters tip and share messages into data and sets
 * the adapter to its empty or normal state. Tapping a hit tells the registered IM listeners to
 * seek to that message and opens the conversation, while the initial view offers image and link
 * search.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.ClearEdit;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.MultiStateListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImSearchActivity extends SoftBaseActivity {
    private ClearEdit searchEditText;
    private MultiStateListView searchList;
    private MyAdapter adapter;
    /**
     * Trimmed text of the search box, updated on every edit; the empty-state view reads it when
     * bound to show which keyword found nothing.
     */
    private String keyWord = "";
    /**
     * Group passed in the launch intent; it is forwarded to the conversation, image search and
     * link search screens and supplies the title when opening the conversation.
     */
    private DiscussGroupInfo discussGroupInfo;
    /**
     * Conversation being searched; it stays null when ImHelper.checkApiAvailable() fails at
     * creation, and then every search yields an empty list and taps do nothing.
     */
    private EMConversation conversation;
    /**
     * Maximum number of messages asked of the store per query in the paging loop of
     * searchMessageFromDB.
     */
    private final int PAGE_COUNT = 20;
    /**
     * Start time of the most recently launched search, or of the latest clearing of the keyword,
     * written on the UI thread. It is -1 before any search. Results from an earlier search are
     * compared against it and dropped.
     */
    private long searchTime = -1;
    /**
     * Used by every search thread to sort each page newest first; it keeps no state, so sharing it
     * between threads is harmless.
     */
    private TimeComparator timeComparator;
    /**
     * Messages currently listed, newest first; it is only rewritten inside runOnUiThread, so the
     * adapter and the click handler read it on the UI thread.
     */
    ArrayList<EMMessage> data;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_im_search);
        // initData runs first so that data, the comparator and the conversation exist before the
        // text watcher or the list can touch them.
        initData();
        initView();

    }

    private void initView() {
        getHeadView().setSearchEditVisibility(View.VISIBLE);
        searchEditText = getHeadView().getClearEdit();
        searchEditText.setRightIconMode(ClearEdit.RightIconMode.CLEAR.value);
        searchEditText.setEtFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so input made only of spaces counts as empty.
                final String text = s.toString().trim();
                keyWord = text;
                if (TextUtils.isEmpty(text)) {
                    // Clearing advances searchTime the same way a new search does, so a search
                    // still in flight is discarded and the list stays in its initial state.
                    // Example: a search with start 500 is running, clearing at clock 500 sets
                    // searchTime to 501, and the late result fails the check below.
                    searchTime = Math.max(System.currentTimeMillis(), searchTime + 1);
                    adapter.setState(MultiStateListView.State.INIT);
                } else {
                    // Results already on screen stay visible while the new search runs; the
                    // loading state only replaces the initial or empty view.
                    if (adapter.getState() != MultiStateListView.State.NORMAL) {
                        adapter.setState(MultiStateListView.State.LOADING);
                    }
                    searchMessageFromDB(text, new SearchMessageCallBack() {
                        @Override
                        public void onResult(final long start, long end, final List<EMMessage> list) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the newest search passes: each start is strictly
                                    // greater than the one before, so an older batch finds a
                                    // larger searchTime and is ignored.
                                    if (searchTime <= start) {
                                        // The list is rebuilt from scratch, skipping null entries
                                        // and messages whose boolean attributes mark them as tip
                                        // or share messages.
                                        data.clear();
                                        for (EMMessage emMessage : list) {
                                            if (emMessage != null &&
                                                    !emMessage.getBooleanAttribute("MYSOFT_TIP_MSG", false) &&
                                                    !emMessage.getBooleanAttribute("MYSOFT_SHARE_MSG", false)) {
                                                data.add(emMessage);
                                            }
                                        }
                                        // This also yields the empty state when every hit was
                                        // filtered out.
                                        if (ListUtil.isEmpty(data)) {
                                            adapter.setState(MultiStateListView.State.EMPTY);
                                        } else {
                                            adapter.setState(MultiStateListView.State.NORMAL);
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });

        searchList = (MultiStateListView) findViewById(R.id.searchList);
        adapter = new MyAdapter();
        adapter.setState(MultiStateListView.State.INIT);
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the initial, loading or empty views are ignored; only result rows lead
                // anywhere.
                if (adapter.getState() != MultiStateListView.State.NORMAL) {
                    return;
                }
                if (ListUtil.isNotOutOfBounds(data, position)) {
                    EMMessage emMessage = data.get(position);
                    if (emMessage != null && conversation != null) {
                        // Listeners get the message id before the conversation opens, so whichever
                        // of them handles the chat can scroll to that message.
                        for (ImEventListener listener : ImHelper.getInstance().imEventListener) {
                            if (listener != null) {
                                listener.onSeekToMsg(emMessage.getMsgId());
                            }
                        }
                        Intent intent = new Intent(ImSearchActivity.this, ConversationActivity.class);
                        intent.putExtra("sessionId", conversation.conversationId());
                        intent.putExtra("chatType", EaseCommonUtils.conversationTypeToChatType(conversation.getType()));
                        // Without group info the title extra is an empty string and no data bundle
                        // is attached.
                        intent.putExtra("title", discussGroupInfo == null ? "" : discussGroupInfo.getDiscussionGroupName());
                        if (discussGroupInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("discussGroupInfo", discussGroupInfo);
                            intent.putExtra("data", bundle);
                        }
                        startActivity(intent);
                    }

                }
            }
        });
    }

    private void initData() {
        timeComparator = new TimeComparator();
        data = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            discussGroupInfo = intent.getParcelableExtra("discussGroupInfo");
                // When the IM API is available the launch intent must carry a discussGroupInfo
                // extra, because its discussion id selects the conversation to search.
                if (ImHelper.checkApiAvailable()) {
                conversation = EMClient.getInstance().chatManager().getConversation(discussGroupInfo.getDiscussionId());
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    class MyAdapter extends MultiStateAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getMSCount() {
            // The row count follows data, which the search callback replaces on the UI thread.
            return data.size();
        }

        @Override
        public Object getMSItem(int position) {
            return position;
        }

        @Override
        public View getMSView(final int position, View convertView, ViewGroup root) {
            Holder holder;
            // Rows are recycled: a new view gets a Holder cached in its tag, and a reused view
            // reads it back.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(ImSearchActivity.this).inflate(R.layout.view_work_list_v3_item, root, false);
                holder.msgIcon = (RoundedImageView) convertView.findViewById(R.id.msgIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null && ListUtil.isNotOutOfBounds(data, position)) {
                EMMessage emMessage = data.get(position);
                // Sender details come from the user cache keyed by the message's from id; without
                // a cached user the row shows the error avatar and an empty title.
                EaseUser easeUser = EaseUserUtils.getUserInfo(emMessage.getFrom());
                if (easeUser != null) {
                    // Avatar order: a set avatar URL is loaded; otherwise a nickname gives the
                    // default image over a background derived from its full pinyin; otherwise the
                    // error avatar is shown.
                    if (!TextUtils.isEmpty(easeUser.getAvatar())) {
                        MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.msgIcon, easeUser.getAvatar(), 0, false);
                    } else if (!TextUtils.isEmpty(easeUser.getNickname())) {
                        holder.msgIcon.setImageResource(R.drawable.avatar_default);
                        ViewUtil.setBackground(holder.msgIcon, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(easeUser.getNickname())));
                    } else {
                        holder.msgIcon.setImageResource(R.drawable.avatar_error);
                    }
                    holder.title.setText(easeUser.getNickname());
                } else {
                    holder.msgIcon.setImageResource(R.drawable.avatar_error);
                    holder.title.setText("");
                }
                // The description is the message digest with emoji codes turned into images.
                String txt = EaseCommonUtils.getMessageDigest(emMessage, ImSearchActivity.this);
                Spannable span = EaseSmileUtils.getSmiledText(ImSearchActivity.this, txt);
                holder.description.setText(span, TextView.BufferType.SPANNABLE);
                // The divider is hidden under the last row only.
                if (position == data.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public void bindInitView(View view) {
            TextView pic = (TextView) view.findViewById(R.id.pic);
            TextView link = (TextView) view.findViewById(R.id.link);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftKeyboardUtil.hideSoftKeyboard(ImSearchActivity.this);
                    Intent intent = new Intent(ImSearchActivity.this, ImImageSearchActivity.class);
                    intent.putExtra("discussGroupInfo", discussGroupInfo);
                    startActivity(intent);
                }
            });
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftKeyboardUtil.hideSoftKeyboard(ImSearchActivity.this);
                    Intent intent = new Intent(ImSearchActivity.this, ImLinkSearchActivity.class);
                    intent.putExtra("discussGroupInfo", discussGroupInfo);
                    startActivity(intent);
                }
            });
        }
        @Override
        public void bindEmptyView(View view) {
            TextView emptyLayout = (TextView) view.findViewById(R.id.emptyLayout);
            // The current keyword is formatted into an HTML string resource, so the message names
            // what was searched.
            emptyLayout.setText(Html.fromHtml(getString(R.string.search_no_result, keyWord)));
        }
    }

    class Holder {
        public RoundedImageView msgIcon;
        public TextView title;
        public TextView description;
        public View divider;
    }

    private void searchMessageFromDB(final String key, final SearchMessageCallBack callBack) {
        // start is made strictly larger than the previous searchTime even if the clock has not
        // moved or went back; two searches at clock 1000 get starts 1000 and 1001. It is written
        // on the calling UI thread before the worker starts.
        final long start = Math.max(System.currentTimeMillis(), searchTime + 1);
        searchTime = start;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 按时间从大到小排序
                List<EMMessage> messages = new ArrayList<>();
                // With the API unavailable or no conversation the callback still fires, with an
                // empty list.
                if (ImHelper.checkApiAvailable() && conversation != null) {
                    List<EMMessage> searchResult;
                    long timestamp = -1;
                    // Each query asks for up to PAGE_COUNT messages in the UP direction from
                    // timestamp, starting with -1. After sorting, the last element is the oldest
                    // and its time starts the next query, so the loop walks back until a query
                    // returns nothing. Example: pages of 20, 20 and 7 hits then an empty page give
                    // 47 messages in four queries.
                    do {
                        LogUtil.i("searchMessageFromDB", "searchWord=" + key + " time=" + timestamp);
                        searchResult = conversation.searchMsgFromDB(key, timestamp, PAGE_COUNT, "", EMConversation.EMSearchDirection.UP);
                        if (!ListUtil.isEmpty(searchResult)) {
                            Collections.sort(searchResult, timeComparator);
                            // 获取时间
                            EMMessage lastMessage = searchResult.get(searchResult.size() - 1);
                            timestamp = lastMessage.getMsgTime();
                            messages.addAll(searchResult);

                        }
                    } while (!ListUtil.isEmpty(searchResult));

                }
                long stop = System.currentTimeMillis();
                // The callback runs on this worker thread, not the UI thread.
                if (callBack != null) {
                    callBack.onResult(start, stop, messages);
                }
            }
        }).start();
    }

    /**
     * Orders by message time descending, which makes the last element of a sorted page its oldest
     * message.
     */
    class TimeComparator implements Comparator<EMMessage> {
        @Override
        public int compare(EMMessage o1, EMMessage o2) {
            return Long.compare(o2.getMsgTime(), o1.getMsgTime());
        }
    }

    /**
     * Receives the start stamp given to the search, the time it ended and every hit; it is invoked
     * on the search thread.
     */
    private interface SearchMessageCallBack {
        void onResult(long start, long end, List<EMMessage> list);
    }

}
