/*
 * Lists the shared-link messages of one discussion conversation under year/month headers, and
 * opens a tapped link in the in-app web page. onCreateView reads the conversation from the intent,
 * sets up a vertical list and starts a background search. The search pages through every text
 * message, keeps the ones flagged as shares, and builds header and link rows. The rows reach
 * handleMessage through mHandler, which swaps them into data for the adapter. Each link row shows
 * the sender, the send time, and the share's title, description and icon taken from message
 * attributes.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ImSearchBean;
import com.zalrevio.mobileplatform.im.entity.ImSearchType;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索聊天记录（仅需搜索分享）
 */
public class ImLinkSearchActivity extends SoftBaseActivity{

    /**
     * Page size for each database query. The search keeps requesting pages until one comes back
     * empty, so this limits a single query, not the total.
     */
    private final int PAGE_COUNT = 20;//每次加载20条数据
    /**
     * The what code posted with the finished rows; handleMessage acts only on this value.
     */
    private final int SEARCH_LINK_FINISH = 1;

    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Sorts each page newest first, so its last element is the oldest message, whose time becomes
     * the start of the next query.
     */
    private TimeComparator timeComparator;

    private DiscussGroupInfo discussGroupInfo;
    /**
     * Rows shown by the adapter: SELECTION beans carry a year/month string, and CONTENT beans
     * carry the EMMessage plus a preformatted time in hm.
     */
    private ArrayList<ImSearchBean> data;
    private MyAdapter adapter;
    private EMConversation conversation;

    @Override
    public void handleMessage(Message msg) {
        // The dialog is hidden for any message, ending the wait that the worker started.
        hideProgressDialog();
        switch (msg.what) {
            case SEARCH_LINK_FINISH:
                if (msg.obj != null && adapter != null) {
                    data.clear();
                    data.addAll((ArrayList<ImSearchBean>)msg.obj);
                    if(!ListUtil.isEmpty(data)){
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // data is non-empty in this branch, so size - 1 is a valid position.
                        recyclerView.scrollToPosition(data.size() - 1);
                    }else{
                        // An empty result, including the case where no share messages were found,
                        // shows the empty-state text.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_im_link_search);

        initData();
        initView();
        // Starts the background link search; initData has already set conversation and the
        // comparator it uses.
        searchImageFromDB();
    }

    private void initData() {
        data = new ArrayList<ImSearchBean>();
        timeComparator=new TimeComparator();

        Intent intent = getIntent();
        if (intent != null) {
            discussGroupInfo = (DiscussGroupInfo) intent.getParcelableExtra("discussGroupInfo");
            if (ImHelper.checkApiAvailable()) {
                // conversation is set only when ImHelper.checkApiAvailable() passes.
                conversation = EMClient.getInstance().chatManager().getConversation(discussGroupInfo.getDiscussionId());
            }
        }
    }

    private void searchImageFromDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImLinkSearchActivity.this.showProgressDialog();//弹出等待框
                List<EMMessage> allLinkList=new ArrayList<>();
                // If the API is unavailable or there is no conversation, allLinkList stays empty.
                // An empty row list is then posted, so the empty view is shown.
                if(ImHelper.checkApiAvailable()&&conversation!=null) {
                    List<EMMessage> tempLinkList = null;
                    // -1 asks for the first page; after that the variable holds the oldest send
                    // time seen so far.
                    long timestamp = -1;
                    do {
                        // Fetches text messages with no keyword, PAGE_COUNT at a time, in the UP
                        // direction from timestamp.
                        tempLinkList = conversation.searchMsgFromDB(EMMessage.Type.TXT, timestamp, PAGE_COUNT, "", EMConversation.EMSearchDirection.UP);
                        if (!ListUtil.isEmpty(tempLinkList)) {
                            // Sorting by descending time puts the oldest message last, so the next
                            // query continues from it whatever order the page arrived in.
                            Collections.sort(tempLinkList, timeComparator);
                            //以本页最早一条消息的时间继续向前查找
                            timestamp = tempLinkList.get(tempLinkList.size() - 1).getMsgTime();
                            for (EMMessage emMessage : tempLinkList) {
                                // Only messages whose MYSOFT_SHARE_MSG attribute is true are kept.
                                // Other text messages are dropped, but they still move the paging
                                // forward.
                                if (emMessage != null && emMessage.getBooleanAttribute("MYSOFT_SHARE_MSG", false)) {
                                    allLinkList.add(emMessage);
                                }
                            }
                        }
                    } while (!ListUtil.isEmpty(tempLinkList));
                }
                ArrayList<ImSearchBean> resultList=new ArrayList<ImSearchBean>();
                // allLinkList is newest first within each page, and each page continues from the
                // previous page's oldest time. Headers are therefore appended in the order their
                // months first appear.
                for (EMMessage emMessage : allLinkList) {
                    //更新组头
                    Date resultDate = new Date(emMessage.getMsgTime());
                    Calendar imCalendar = Calendar.getInstance();
                    imCalendar.setTime(resultDate);
                    int month=imCalendar.get(Calendar.MONTH) + 1;
                    int year = imCalendar.get(Calendar.YEAR);
                    // MONTH is zero-based, hence the +1: a message with MONTH 11 gets the label
                    // year/12.
                    ImSearchBean selectionItem = new ImSearchBean(ImSearchType.SELECTION, year+"/"+month);
                    // A header is added the first time its month appears, judged by ImSearchBean
                    // equality. The links of that month that follow fall under it.
                    if (!resultList.contains(selectionItem)) {
                        resultList.add(selectionItem);
                    }
                    //更新组内数据
                    ImSearchBean linkItem = new ImSearchBean(ImSearchType.CONTENT, emMessage);
                    int hour = imCalendar.get(Calendar.HOUR_OF_DAY);
                    int min = imCalendar.get(Calendar.MINUTE);
                    // 24-hour time padded to two digits, so 9:05 becomes 09:05; Locale.US keeps
                    // the digits ASCII.
                    linkItem.hm=String.format(Locale.US, "%02d:%02d", hour, min);
                    if (!resultList.contains(linkItem)) {
                        resultList.add(linkItem);
                    }
                }
                // The rows are handed to the handler; the worker never writes to data itself.
                mHandler.sendMessage(mHandler.obtainMessage(SEARCH_LINK_FINISH, resultList));
            }
        }).start();
    }

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.link);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(R.id.emptyView);

        // A plain vertical list is enough because header rows and link rows both take the full
        // width.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    class TimeComparator implements Comparator<EMMessage>{
        @Override
        public int compare(EMMessage lhs, EMMessage rhs) {
            // The arguments are swapped to sort by descending send time, so a later message
            // compares as smaller and comes first.
            return Long.compare(rhs.getMsgTime(), lhs.getMsgTime());
        }
    }

    class MyAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            if (ListUtil.isNotOutOfBounds(data, position)) {
                return data.get(position).itemType.value();
            }
            // Positions outside data report the header type.
            return ImSearchType.SELECTION.value();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == ImSearchType.SELECTION.value()) {
                // Headers reuse the image screen's section layout; link rows inflate their own
                // layout.
                view = LayoutInflater.from(ImLinkSearchActivity.this).inflate(R.layout.view_im_image_search_selection, parent, false);
            } else if (viewType == ImSearchType.CONTENT.value()) {
                view = LayoutInflater.from(ImLinkSearchActivity.this).inflate(R.layout.view_im_link_search_link, parent, false);
            }

            return new Holder(view, viewType);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (holder != null && ListUtil.isNotOutOfBounds(data, position)) {
                final ImSearchBean item = data.get(position);
                // Headers are recognised by bean type here, and any other row is treated as a
                // link.
                if (item.itemType == ImSearchType.SELECTION) {
                    holder.label.setText((String) item.data);
                } else {
                    final EMMessage emMessage = (EMMessage)item.data;
                    if(emMessage!=null){
                        // Sender details are looked up by the sender id of the message.
                        final EaseUser easeUser = EaseUserUtils.getUserInfo(emMessage.getFrom());
                        // Avatar choice: the user's picture URL if there is one; otherwise a
                        // background derived from the nickname's full pinyin under a default
                        // image; otherwise an error image.
                        if (!TextUtils.isEmpty(easeUser.getAvatar())) {
                            MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.avatar, easeUser.getAvatar(), 0, false);
                        } else if (!TextUtils.isEmpty(easeUser.getNickname())) {
                            ViewUtil.setBackground(holder.avatar, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(easeUser.getNickname())));
                            holder.avatar.setImageResource(R.drawable.avatar_default);
                        } else {
                            holder.avatar.setVisibility(View.VISIBLE);
                            holder.avatar.setImageResource(R.drawable.avatar_error);
                        }

                        holder.name.setText(easeUser.getNickname());
                        holder.time.setText(item.hm);

                        // Each share field is read from a message attribute and defaults to an
                        // empty string when the attribute is absent.
                        final String title = emMessage.getStringAttribute("MYSOFT_SHARE_MSG_TITLE", "");
                        final String description = emMessage.getStringAttribute("MYSOFT_SHARE_MSG_DESCR", "");
                        final String openUrl = emMessage.getStringAttribute("MYSOFT_SHARE_MSG_OPEN_URL", "");
                        final String iconUrl = emMessage.getStringAttribute("MYSOFT_SHARE_MSG_ICON", "");

                        MyAppUtil.displayImageView(R.drawable.im_share_icon_default, R.drawable.im_share_icon_default, holder.icon, iconUrl, 0, false);
                        holder.title.setText(title);
                        holder.description.setText(description);
                        // The divider is hidden under the last link of each section. For rows [H,
                        // C, C, H, C], position 1 keeps it, while position 2 (next row is a
                        // header) and position 4 (last row) hide it.
                        if(isSelectionBottom(position)){
                            holder.divider.setVisibility(View.GONE);
                        }else{
                            holder.divider.setVisibility(View.VISIBLE);
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The source string is nickname|group name. It goes to the web
                                // page together with the open URL and share type ALL.
                                String source = easeUser.getNickname() + "|" + discussGroupInfo.getDiscussionGroupName();
                                JumpParam jumpParam = new JumpParam(ImLinkSearchActivity.this, openUrl);
                                jumpParam.setShareType(ShareType.ALL.value());
                                jumpParam.setSource(source);
                                WebAppActivity.jumpToWebPage(jumpParam);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            if(ListUtil.isEmpty(data)) return 0;
            return data.size();
        }

        /**
         * Returns true for the final row, or for a link row followed by a row of another type.
         * Header rows that are not last, and links followed by links, return false.
         */
        private boolean isSelectionBottom(int position){
            if(position==data.size()-1) return true;

            if(ListUtil.isNotOutOfBounds(data, position)){
                ImSearchBean cItem=data.get(position);

                int nextIndex=position+1;
                if(nextIndex<data.size()){
                    ImSearchBean nItem=data.get(nextIndex);
                    if(cItem!=null&&nItem!=null&&cItem.itemType==ImSearchType.CONTENT){
                        if(cItem.itemType!=nItem.itemType) return true;
                    }
                }
            }
            return false;
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView label;//标签

        /**
         * These link-row views are found only for CONTENT holders and stay null in header holders.
         */
        public CircularImageView avatar;
        public TextView name;//发送人名称
        public TextView time;
        public RoundedImageView icon;
        public TextView title;
        public TextView description;
        public View divider;

        public Holder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            // Binds only the views of the layout inflated for this view type.
            if (viewType == ImSearchType.SELECTION.value()) {
                label = (TextView) itemView.findViewById(R.id.label);
            } else if (viewType == ImSearchType.CONTENT.value()) {
                avatar = (CircularImageView) itemView.findViewById(R.id.avatar);
                name = (TextView) itemView.findViewById(R.id.name);
                time = (TextView) itemView.findViewById(R.id.time);
                icon = (RoundedImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                description = (TextView) itemView.findViewById(R.id.description);
                divider = (View) itemView.findViewById(R.id.divider);
            }
        }
    }
}
