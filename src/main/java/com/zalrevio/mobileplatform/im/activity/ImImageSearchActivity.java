/*
 * Shows the image messages of one discussion conversation as a four-column grid split into dated
 * sections, and opens a tapped picture in the full-screen previewer. onCreateView reads the
 * conversation from the intent, sets up the grid, then starts a background search. The search
 * worker builds the header and image rows together with the matching photos list, and hands the
 * rows to handleMessage through mHandler. handleMessage swaps the rows into data, which the
 * adapter and the span lookup both read. The click handler maps an adapter position back to an
 * index in photos, so both lists depend on being filled by the same pass in the same order.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ImSearchBean;
import com.zalrevio.mobileplatform.im.entity.ImSearchType;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.BasePhotoPreviewActivity;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 搜索聊天记录（仅需搜索图片）
 */
public class ImImageSearchActivity extends SoftBaseActivity{

    /**
     * The what code the search worker posts with its rows; handleMessage acts only on this value.
     */
    private final int SEARCH_IMG_FINISH = 1;
    /**
     * Passed to ImHelper.searchImageMsg as the number of messages to fetch.
     */
    private final int PAGE_COUNT = 20;//每次加载20条数据
    /**
     * Number of grid columns. Headers span all of them, and each image cell is the screen width
     * divided by it: a 1080 px screen gives 270 px squares.
     */
    private final int ROW_COUNT = 4;//一行展示4个图片

    private TextView emptyView;
    private RecyclerView recyclerView;

    private DiscussGroupInfo discussGroupInfo;
    /**
     * Rows shown by the adapter: SELECTION beans carry a header string and CONTENT beans carry the
     * EMMessage. They are replaced only in handleMessage.
     */
    private ArrayList<ImSearchBean> data;
    /**
     * Snapshot of the time the screen was created. Every message is compared against it to choose
     * between the this-week header and a year/month header.
     */
    private Calendar curCalendar;
    private MyAdapter adapter;
    private EMConversation conversation;
    /**
     * One PhotoModel per image message that has a body, in the same order as the CONTENT rows. The
     * whole list goes to the previewer, so swiping there moves across all found images.
     */
    ArrayList<PhotoModel> photos;

    @Override
    public void handleMessage(Message msg) {
        // The dialog is hidden for any message, so a posted result always ends the wait that the
        // worker started.
        hideProgressDialog();
        switch (msg.what) {
            case SEARCH_IMG_FINISH:
                // A null payload, or an adapter not yet created, leaves the current rows
                // untouched.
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
                        // An empty result hides the grid and shows the empty-state text instead.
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
        setContentView(R.layout.activity_im_image_search);

        // initData has to run first because it creates the lists and the conversation that the
        // views and the search read.
        initData();
        initView();
        searchImageFromDB();
    }

    private void searchImageFromDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker shows the progress dialog itself; handleMessage hides it when the
                // rows arrive.
                ImImageSearchActivity.this.showProgressDialog();//弹出等待框
                // photos is cleared and refilled in the same pass as the rows, so the previewer
                // indices line up with the grid.
                photos.clear();
                List<EMMessage> imgMsgList = ImHelper.searchImageMsg(conversation, PAGE_COUNT);
                // 每组选项
                ArrayList<ImSearchBean> photosFlag = new ArrayList<ImSearchBean>();
                EMImageMessageBody body;
                for (EMMessage item : imgMsgList) {
                    body = (EMImageMessageBody) item.getBody();
                    //更新组图片集合
                    if (body != null) {
                        String url = "";
                        if (item.direct() == EMMessage.Direct.RECEIVE) {
                            url = body.getRemoteUrl();
                        } else {
                            url = body.getLocalUrl();
                        }
                        final PhotoModel photoModel = new PhotoModel(url);
                        photos.add(photoModel);
                    }
                    //更新组头
                    Date resultDate = new Date(item.getMsgTime());
                    Calendar imCalendar = Calendar.getInstance();
                    imCalendar.setTime(resultDate);
                    // Calendar months are zero-based, so a MONTH value of 4 yields the label
                    // year/5.
                    int month=imCalendar.get(Calendar.MONTH) + 1;
                    int year = imCalendar.get(Calendar.YEAR);
                    ImSearchBean selectionItem = new ImSearchBean(ImSearchType.SELECTION, year+"/"+month);
                    // A year/month header is added the first time a message from outside the
                    // current week falls in that month. Duplicates are judged by ImSearchBean
                    // equality.
                    if (!photosFlag.contains(selectionItem)) {
                        //当前组不存在
                        if(imCalendar.get(Calendar.WEEK_OF_YEAR)!=curCalendar.get(Calendar.WEEK_OF_YEAR) || curCalendar.getTimeInMillis() - imCalendar.getTimeInMillis() >= DateUtils.WEEK_IN_MILLIS) {
                            photosFlag.add(selectionItem);
                        }
                    }
                    // Messages with the same week number that are under seven days old share a
                    // single this-week header instead of a month header.
                    if(imCalendar.get(Calendar.WEEK_OF_YEAR)==curCalendar.get(Calendar.WEEK_OF_YEAR) && curCalendar.getTimeInMillis() - imCalendar.getTimeInMillis() < DateUtils.WEEK_IN_MILLIS) {
                        ImSearchBean tempAItem = new ImSearchBean(ImSearchType.SELECTION, ImImageSearchActivity.this.getString(R.string.this_week));
                        if (!photosFlag.contains(tempAItem)) {
                            photosFlag.add(tempAItem);
                        }
                    }

                    //更新组内图片信息
                    ImSearchBean tempBItem = new ImSearchBean(ImSearchType.CONTENT, item);
                    if (!photosFlag.contains(tempBItem)) {
                        photosFlag.add(tempBItem);
                    }
                }
                // The rows are handed to the handler; the worker itself never writes to data.
                mHandler.sendMessage(mHandler.obtainMessage(SEARCH_IMG_FINISH, photosFlag));
            }
        }).start();
    }

    private void initData() {
        // Both lists are created before the views and the search start, so the adapter and the
        // worker find them ready.
        photos=new ArrayList<PhotoModel>();
        data = new ArrayList<ImSearchBean>();
        Date curDate = new Date(System.currentTimeMillis());
        curCalendar=Calendar.getInstance();
        curCalendar.setTime(curDate);

        Intent intent = getIntent();
        if (intent != null) {
            discussGroupInfo = intent.getParcelableExtra("discussGroupInfo");
            if (ImHelper.checkApiAvailable()) {
                // conversation is set only when ImHelper.checkApiAvailable() passes.
                conversation = EMClient.getInstance().chatManager().getConversation(discussGroupInfo.getDiscussionId());
            }
        }
    }

    private void initView() {
        setLeftLableText(R.string.attach_picture);
        setLeftLabelVisibility(View.VISIBLE);

        emptyView = (TextView) findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, ROW_COUNT);
        // Headers take all ROW_COUNT columns, so each section starts on a new row; each image
        // takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // adapter is assigned below, so if the lookup runs before that it falls back to
                // one column.
                if (adapter != null && adapter.getItemViewType(i) == ImSearchType.SELECTION.value()) {
                    return ROW_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    class MyAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            // Positions outside data report the header type.
            if (ListUtil.isNotOutOfBounds(data, position)) {
                return data.get(position).itemType.value();
            }
            return ImSearchType.SELECTION.value();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Each view type inflates its own layout, and the Holder binds only the views of that
            // layout.
            if (viewType == ImSearchType.SELECTION.value()) {
                view = LayoutInflater.from(ImImageSearchActivity.this).inflate(R.layout.view_im_image_search_selection, parent, false);
            } else if (viewType == ImSearchType.CONTENT.value()) {
                view = LayoutInflater.from(ImImageSearchActivity.this).inflate(R.layout.view_im_image_search_img, parent, false);
            }

            return new Holder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            if (holder != null && ListUtil.isNotOutOfBounds(data, position)) {
                ImSearchBean item = data.get(position);
                if (getItemViewType(position) == ImSearchType.SELECTION.value()) {
                    holder.label.setText((String) item.data);
                } else if (getItemViewType(position) == ImSearchType.CONTENT.value()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                    // Width and height are both one column's share of the screen width, so every
                    // cell is square.
                    params.width = DensityUtils.screenWidth/ROW_COUNT;
                    params.height = params.width;
                    holder.pic.setLayoutParams(params);

                    if(item.data!=null&&item.data instanceof EMMessage){
                        EMMessage msg=(EMMessage) item.data;
                        EMImageMessageBody body = (EMImageMessageBody)msg.getBody();
                        if (body == null){
                            return;
                        }
                        String url = "";
                        if (msg.direct() == EMMessage.Direct.RECEIVE) {
                            url = body.getRemoteUrl();
                        } else {
                            //本地图片加上"file://"前缀
                            url = body.getLocalUrl();
                            if (!url.startsWith("file://")) {
                                url = "file://" + url;
                            }
                        }
                        MyAppUtil.displayImageView(R.drawable.ease_default_image, R.drawable.ease_default_image,holder.pic,  url, 0, false);
                    }
                    // Counts the header rows at or before this position, and subtracting that
                    // count gives the index into photos. For rows [H, C, C, H, C], position 4 has
                    // two headers before it, so it opens photos index 2, the third image.
                    int curIndex=0;
                    for (int i = 0; i <=position; i++) {
                        if(ListUtil.isNotOutOfBounds(data, i)&&data.get(i).itemType==ImSearchType.SELECTION){
                            curIndex++;
                        }
                    }

                    final int currentPosition = position-curIndex;//定义final变量方便内部类引用
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //查看图片
                            Bundle bd = new Bundle();
                            // The previewer gets the whole photos list and the starting index, and
                            // opens in check mode with plugin preview.
                            bd.putSerializable("photos", photos);
                            bd.putInt("position", currentPosition);
                            bd.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
                            bd.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value());
                            CommonUtils.launchActivity(ImImageSearchActivity.this, PhotoPreviewActivity.class, bd);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            if(ListUtil.isEmpty(data)) return 0;
            return data.size();
        }
    }

    /**
     * Holds either a header label or an image view, depending on the view type; the other field
     * stays null.
     */
    class Holder extends RecyclerView.ViewHolder {
        public TextView label;//标签
        public ImageView pic;//图片

        public Holder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            if (viewType == ImSearchType.SELECTION.value()) {
                label = (TextView) itemView.findViewById(R.id.label);
            } else if (viewType == ImSearchType.CONTENT.value()) {
                pic = (ImageView) itemView.findViewById(R.id.pic);
            }
        }
    }
}
