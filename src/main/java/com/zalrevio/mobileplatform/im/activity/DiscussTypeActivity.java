/*
 * Lets the user pick a discussion type before a group is created. onCreateView requests the type
 * list through ImHttpService with mHandler, and GET_DATA_SUCCESS replaces data with the result.
 * After any message, checkEmptyUI switches the adapter between its EMPTY and NORMAL states.
 * Tapping a type in the NORMAL state stores it on the DiscussGroupInfo taken from the intent and
 * calls ImHelper.createDiscuss.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussType;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.MultiStateListView;

import java.util.ArrayList;

public class DiscussTypeActivity extends SoftBaseActivity{

    public static final int GET_DATA_SUCCESS =1;
    public static final int GET_DATA_FAIL=2;

    private MultiStateListView discussTypeList;
    private DiscussGroupInfo discussGroupInfo;
    private MyAdapter adapter;
    private ArrayList<DiscussType> data=new ArrayList<>();

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case GET_DATA_SUCCESS:
                if(msg.obj!=null){
                    ArrayList<DiscussType> temp= (ArrayList<DiscussType>) msg.obj;
                    data.clear();
                    data.addAll(temp);
                }
                break;

            case GET_DATA_FAIL:

                break;
        }
        // Runs for failure as well, so a failed first load leaves the list in the EMPTY state.
        checkEmptyUI();
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discuss_type);

        initView();

        // A false return means the request was not sent, so checkEmptyUI runs here to show the
        // empty state for the still-empty data.
        if(!ImHttpService.getGroupTypeList(this,mHandler)){
            ToastUtil.showToastDefault(R.string.no_net);
            checkEmptyUI();
        }
    }

    private void initView(){
        // 检测创建group的必要信息
        Intent intent=getIntent();
        if(intent!=null){
            // Falls back to a new DiscussGroupInfo when none was passed, so the item click can
            // always set a type on it.
            discussGroupInfo=intent.getParcelableExtra("discussGroupInfo");
        }
        if(discussGroupInfo==null){
            discussGroupInfo=new DiscussGroupInfo();
        }

        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.im_choose_discuss_type);

        discussTypeList=findViewById(R.id.discussTypeList);
        adapter=new MyAdapter();
        discussTypeList.setAdapter(adapter);
        discussTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reacts only in the NORMAL state and to an index inside data, so taps while the
                // empty state is shown do nothing.
                if(adapter!=null&&adapter.getState()==MultiStateListView.State.NORMAL&&ListUtil.isNotOutOfBounds(data,i)){
                    DiscussType type= data.get(i);
                    discussGroupInfo.setDiscussType(type);
                    ImHelper.createDiscuss(DiscussTypeActivity.this,discussGroupInfo);
                }
            }
        });
    }
    private void checkEmptyUI(){
        if(adapter!=null){
            if(ListUtil.isEmpty(data)){
                adapter.setState(MultiStateListView.State.EMPTY);
            }else{
                adapter.setState(MultiStateListView.State.NORMAL);
            }
        }
    }

    class Holder{
        public TextView label;
        public View divider;
    }

    class MyAdapter extends MultiStateAdapter {

        @Override
        public int getMSCount() {
            return data.size();
        }

        @Override
        public Object getMSItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getMSView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if(view==null){
                holder=new Holder();
                view= LayoutInflater.from(DiscussTypeActivity.this).inflate(R.layout.view_discuss_type_item,viewGroup,false);
                holder.label=view.findViewById(R.id.label);
                holder.divider=view.findViewById(R.id.divider);
                view.setTag(holder);
            }else{
                holder= (Holder) view.getTag();
            }

            // The divider is hidden only under the last row.
            if(i==data.size()-1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The label is set only for an in-range, non-null type.
            if(ListUtil.isNotOutOfBounds(data,i)){
                DiscussType discussType= data.get(i);
                if(discussType!=null){
                    holder.label.setText(discussType.typeName);
                }
            }
            return view;
        }
    }
}
