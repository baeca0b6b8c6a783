/*
 * Builds the member-picking screen for creating a discussion group from a DiscussGroupInfo passed
 * in the launching intent. Two asynchronous sources feed the shared viewData list through
 * mHandler: the existing discussions for the same business id arrive as GET_ALL_DISCUSS_SUCCESS,
 * and the grouped optional members arrive as BUILD_DATA. Each source is merged under lock, and
 * rows already present are kept first. Selection state lives in CHHelper: row clicks add or remove
 * chosen contacts there, and changes are published on the CHOOSE_PER_CHANGE content URI.
 * onChoosePerChange re-derives each member's select flag and each group's all-select flag from
 * CHHelper, then redraws. The confirm button either opens DiscussTypeActivity or creates the group
 * directly.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.adapter.MultiAdapter;
import com.zalrevio.mobileplatform.im.entity.DataType;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ItemBean;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.cordova.MContact.CHHelper;

public class CreateDiscussActivity extends SoftBaseActivity {

    /**
     * The msg.what values handleMessage switches on. BUILD_DATA is posted by the buildDataAsync
     * callback; the other codes reach mHandler through the calls it is passed to.
     */
    public static final int CREATE_DISCUSS_SUCCESS=292;
    public static final int GET_ALL_DISCUSS_SUCCESS =293;
    public static final int GET_ALL_DISCUSS_FAIL =294;
    public static final int BUILD_DATA=295;


    /**
     * Rows shown by the adapter, in display order: history discussions first, then the contact
     * entry, then each member group's ALL_SELECT header followed by its PERSON rows. The adapter
     * holds this same list instance, so the list is only cleared and refilled, never reassigned.
     */
    private ArrayList<ItemBean> viewData=new ArrayList<>();
    private MultiAdapter adapter;
    private RecyclerView recyclerView;

    private DiscussGroupInfo discussGroupInfo;
    private CHParam chParam;

    @Override
    public void handleMessage(Message msg) {
        // Runs for every message code. The dialog shown by getAllDiscuss is therefore hidden by
        // whichever message arrives first, BUILD_DATA included.
        hideProgressDialog();
        switch (msg.what){
            case CREATE_DISCUSS_SUCCESS:
                // 在操作成功一方保存一份
                if(discussGroupInfo!=null){
                    ImHttpService.setDiscussionGroupInfo(this,discussGroupInfo.getDiscussionId(),discussGroupInfo);
                    ImHelper.startConversationActivity(CreateDiscussActivity.this,discussGroupInfo.getDiscussionId(), discussGroupInfo.getDiscussionGroupName(),
                            2,discussGroupInfo);
                    finish();
                }
                break;

            case GET_ALL_DISCUSS_SUCCESS:

                synchronized (lock){
                    if(msg.obj!=null){
                        try{
                            // History rows are placed ahead of whatever viewData already holds, so
                            // member groups from an earlier BUILD_DATA stay below them. For
                            // example, 3 history rows plus 5 existing rows give 8 rows, with the
                            // history at indices 0 to 2.
                            ArrayList<ItemBean> tempData=new ArrayList<>();
                            ArrayList<ItemBean> temp= (ArrayList<ItemBean>) msg.obj;
                            if(!ListUtil.isEmpty(temp)){
                                tempData.addAll(temp);
                            }
                            tempData.addAll(viewData);
                            viewData.clear();
                            viewData.addAll(tempData);
                            adapter.notifyDataSetChanged();
                        }catch (Throwable throwable){

                        }
                    }
                }

                break;

            // A failed history load adds nothing; the member rows still come from BUILD_DATA.
            case GET_ALL_DISCUSS_FAIL:

                break;

            case BUILD_DATA:
                synchronized (lock){
                    if(msg.obj!=null){
                        try{
                            ArrayList<ItemBean> temp= (ArrayList<ItemBean>) msg.obj;
                            // When contactCategory returns an entry, it goes first among the
                            // member rows, ahead of the member groups.
                            ItemBean contact= ImHelper.contactCategory(discussGroupInfo);
                            if(contact!=null){
                                temp.add(0,contact);
                            }
                            // Rows already merged in by GET_ALL_DISCUSS_SUCCESS are kept ahead of
                            // the contact entry and the member groups before viewData is replaced.
                            temp.addAll(0,viewData);
                            viewData.clear();
                            viewData.addAll(temp);
                            // Rather than calling adapter.notifyDataSetChanged directly, this
                            // publishes the change on CHOOSE_PER_CHANGE, the URI initView
                            // registers choosePerChange on.
                            getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE,null);
                        }catch (Throwable throwable){

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_discuss_person);
        // initData must run first, because initHeadView reads discussGroupInfo and chParam, and
        // both async loads return early when discussGroupInfo is null. initView must come before
        // the loads because their results touch adapter.
        initData();
        initView();
        buildDataAsync();
        getAllDiscuss();
    }

    private void getAllDiscuss(){
        if(discussGroupInfo==null){
            return;
        }
        // The dialog is shown only when the request was sent. A false return is reported as no
        // network, and no history rows are added.
        if(ImHttpService.getAllDiscussions(this,discussGroupInfo.getBusinessId(),mHandler)){
            showProgressDialog();
        }else{
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    private void buildDataAsync(){
        if(discussGroupInfo!=null){
            // The built list is not applied here but posted to mHandler as BUILD_DATA, so every
            // change to viewData happens in handleMessage under lock.
            ImHelper.buildOptionalMemberAsync(discussGroupInfo.getOptionalMember(), false, new ImHelper.OptionalMemberBuild() {
                @Override
                public void onResult(ArrayList<ItemBean> itemBeans) {
                    Message message=mHandler.obtainMessage(BUILD_DATA);
                    message.obj=itemBeans;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    private void initData(){
        // chParam is also handed to SearchActivity by the search button. CHHelper's previous
        // source is released before it is initialised with this parameter and chListener.
        chParam= CHHelper.createCHParam(CH_TYPE.PLUGIN_CREATE_DISCUSS);
        CHHelper.releaseSource();
        CHHelper.init(this,chParam,chListener);
        if(chParam.isSelectMode()){
            CHHelper.setCHListener(chListener);
        }

        Intent intent=getIntent();
        if(intent!=null){
            // The group info comes from a bundle under the "data" extra. Without it,
            // discussGroupInfo stays null and the screen loads no members, no history and no
            // search button.
            Bundle args=intent.getBundleExtra("data");
            if(args!=null){
                discussGroupInfo=args.getParcelable("discussGroupInfo");
            }
        }
    }

    private void initView(){

        initHeadView();

        recyclerView=findViewById(com.zalrevio.common.R.id.recyclerView);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter=new MultiAdapter(this,viewData);
        adapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(adapter);

        // 底部确定
        choosePerLayout.setVisibility(View.VISIBLE);
        choosePerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With discussion types enabled, the type is chosen in DiscussTypeActivity, which
                // then calls ImHelper.createDiscuss itself; otherwise the group is created from
                // here.
                if( ImHelper.enableDiscussionType()){
                    startActivity(new Intent(CreateDiscussActivity.this,DiscussTypeActivity.class).
                            putExtra("discussGroupInfo",discussGroupInfo));
                }else{
                    ImHelper.createDiscuss(CreateDiscussActivity.this,discussGroupInfo);
                }
            }
        });

        // Paired with the unregister in onDestroy.
        getContentResolver().registerContentObserver(ContentUrl.CHOOSE_PER_CHANGE,true,choosePerChange);
    }

    private void setUserInfo(final MultiAdapter.Holder holder, final DetailUserInfo conversationUserInfo){
        // Binds on the UI thread. With an avatar URL the image is loaded. Without one but with a
        // name, a background drawable derived from the name's full pinyin sits behind the default
        // avatar. With neither, the error avatar is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(holder!=null){
                    if(conversationUserInfo!=null){
                        if (!TextUtils.isEmpty(conversationUserInfo.avatar)) {
                            MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.icon, conversationUserInfo.avatar, 0f, false);
                        } else {
                            if (!TextUtils.isEmpty(conversationUserInfo.name)) {
                                ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(conversationUserInfo.name)));
                                holder.icon.setImageResource(R.drawable.avatar_default);
                            } else
                                holder.icon.setImageResource(R.drawable.avatar_error);

                        }
                        holder.name.setText(conversationUserInfo.name);
                    }
                }
            }
        });
    }

    private MultiAdapter.BindViewListener bindViewListener=new MultiAdapter.BindViewListener() {
        @Override
        public void bindView(MultiAdapter.Holder holder, final int position) {
            // Rows are looked up in viewData by position, so out-of-range positions and null rows
            // are skipped.
            if(holder==null||!ListUtil.isNotOutOfBounds(viewData,position)){
                return;
            }
            final ItemBean itemBean=viewData.get(position);
            if(itemBean==null){
                return;
            }
            if(itemBean.type==DataType.ALL_SELECT.value()) {
                // allSelect is captured at bind time, so a click toggles from the value last
                // shown. The header's data is recomputed afterwards by refreshOptionalMemberState.
                final boolean allSelect = (boolean) itemBean.data;
                if (allSelect)
                    holder.allSelectIcon.setBackgroundResource(R.drawable.main_page_setting_select);
                else
                    holder.allSelectIcon.setBackgroundResource(R.drawable.icon_create_discuss_all_select_normal);

                ViewUtil.enlargeClickRect(holder.allSelectIcon);
                holder.allSelectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean currentSelect = !allSelect;
                        itemBean.data=currentSelect;
                        // Applies the new state to the PERSON rows directly after this header,
                        // skipping nulls and stopping at the first non-person row, which is the
                        // next group's header. For example, a header at 4 with members at 5 to 7
                        // and a header at 8 changes rows 5, 6 and 7. A single notifyChange follows
                        // the loop.
                        DetailUserInfo userInfo;
                        // 全选按钮下面的成员都跟随
                        for(int i=position+1;i<viewData.size();i++){
                            ItemBean child=viewData.get(i);
                            if(child==null){
                                continue;
                            }
                            if(child.type!=DataType.PERSON.value()){
                                break;
                            }
                            userInfo= (DetailUserInfo) child.data;
                            SubContact contact=CHHelper.containSubContact(userInfo);
                            if(currentSelect){
                                CHHelper.addChoose(ImHelper.generateSubContact(userInfo),false);
                            }else{
                                CHHelper.removeChoose(contact,false);
                            }
                        }
                        getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
                    }
                });
                holder.allSelectText.setText(StringUtils.getNoneNullString(itemBean.groupName));
            }else if(itemBean.type==DataType.PERSON.value()){
                // 设置头像和名字
                ViewUtil.setBackground(holder.icon,null);
                // Holders are recycled, so the icon background, name and select mark are cleared
                // before this person is bound.
                holder.name.setText("");
                ViewUtil.setBackground(holder.select,null);
                final DetailUserInfo detailUserInfo= (DetailUserInfo) itemBean.data;
                if(detailUserInfo!=null){
                    setUserInfo(holder,detailUserInfo);
                    if(detailUserInfo.select){
                        holder.select.setBackgroundResource(R.drawable.main_page_setting_select);
                    }else{
                        holder.select.setBackgroundResource(R.drawable.main_page_setting_unselect);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggling goes through CHHelper only; detailUserInfo.select is
                            // updated later from CHHelper by refreshOptionalMemberState, not here.
                            SubContact contact=CHHelper.containSubContact(detailUserInfo);
                            if(detailUserInfo.select){
                                CHHelper.removeChoose(contact);
                            }else{
                                CHHelper.addChoose(ImHelper.generateSubContact(detailUserInfo));
                            }
                        }
                    });
                }
            }else if(itemBean.type==DataType.HISTORY_DISCUSS.value()){
                // 历史讨论组
                final DiscussGroupInfo tempDiscuss= (DiscussGroupInfo) itemBean.data;
                if(tempDiscuss!=null){
                    holder.historyDiscussName.setText(StringUtils.getNoneNullString(tempDiscuss.getDiscussionGroupName()));
                    // The count is the joined member list size; an empty or missing list shows
                    // blank text.
                    if(ListUtil.isEmpty(tempDiscuss.getJoinedMember()))
                        holder.historyDiscussCount.setText("");
                    else{
                        holder.historyDiscussCount.setText(getString(R.string.im_create_discuss_count,""+tempDiscuss.getJoinedMember().size()));
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(tempDiscuss!=null){
                            // Opens the existing discussion without passing its group info, then
                            // closes this screen.
                            ImHelper.startConversationActivity(CreateDiscussActivity.this,tempDiscuss.getDiscussionId(), tempDiscuss.getDiscussionGroupName(),
                                    2);
                            finish();
                        }
                    }
                });
            }else if(itemBean.type==DataType.HISTORY_DISCUSS_CATEGORY.value()){
                // 历史讨论组标签
                String categoryName= (String) itemBean.data;
                holder.historyDiscussCategoryName.setText(categoryName);

            }else if(itemBean.type==DataType.CONTACT.value()){
                // 添加通讯录
                holder.contactCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens CHHelper's contact chooser.
                        CHHelper.jumpToChoose();
                    }
                });
            }
        }
    };

    private CHListener chListener=new CHListener() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public boolean onSelect(TypeContact contact) {
            return false;
        }
    };

    private void initHeadView(){
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.im_choose_person);
        // The search button appears only when the group's memberFrom matches MemberFrom.any's
        // value, ignoring case. Search receives chParam so it uses the same choose parameters.
        if(discussGroupInfo!=null&&DiscussGroupInfo.MemberFrom.any.value().equalsIgnoreCase(discussGroupInfo.getMemberFrom())){
            setRightTwoVisibility(View.VISIBLE);
            setRightTwoBackground(R.drawable.icon_headview_serarch);
            setRightTwoLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(CreateDiscussActivity.this, SearchActivity.class);
                    intent.putExtra("choose_param",chParam);
                    startActivityForResult(intent,94);
                }
            });

        }else{
            setRightTwoVisibility(View.GONE);
        }
    }


    /**
     * Walks the rows from the end toward the start, so each group's PERSON rows are seen before
     * its ALL_SELECT header. Each person's select flag is refreshed from CHHelper, and a header
     * becomes true only if every person below it, up to the next header, is selected. The tally
     * then restarts for the group above. The walk stops at the first row of any other type,
     * leaving history and contact rows untouched. For example, with header, A selected, B not: B
     * sets the tally false, A keeps it false, and the header gets false.
     */
    private void refreshOptionalMemberState(ArrayList<ItemBean> data){
        if(ListUtil.isEmpty(data)){
            return;
        }
        int size=data.size();
        DetailUserInfo userInfo;
        boolean allSelect=true;
        ItemBean itemBean;
        for(int i=size-1;i>=0;i--){
            itemBean=data.get(i);
            if(itemBean==null){
                continue;
            }
            if(itemBean.type==DataType.PERSON.value()){
                userInfo= (DetailUserInfo) itemBean.data;
                if(userInfo==null){
                    continue;
                }
                userInfo.select=CHHelper.containInCreateDiscuss(userInfo);
                if(allSelect&&userInfo.select){
                    allSelect=true;
                } else {
                    allSelect=false;
                }
            }else if(itemBean.type==DataType.ALL_SELECT.value()){
                itemBean.data=allSelect;
                // 上一组重新开始统计
                allSelect=true;
            }else{
                return;
            }
        }
    }

    /**
     * Flags are refreshed before notifying, so bound rows show CHHelper's current selection.
     */
    @Override
    public void onChoosePerChange() {
        refreshOptionalMemberState(viewData);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(choosePerChange);
    }

    /**
     * Guards the merges of viewData in handleMessage.
     */
    private Object lock=new Object();
}
