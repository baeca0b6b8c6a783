/*
 * Shows a list of country areas as group and child rows and returns the tapped child to the
 * caller. onCreateView creates the empty data list and builds the RecyclerView with
 * CountryAreaCodeAdapter, then asks CountryAreaUtil.getCodeData for the list. A non-empty result
 * is parked in tempData and handed over through mHandler's REFRESH_UI message, where handleMessage
 * appends it to data and refreshes the adapter. The adapter delegates all binding to
 * bindViewListener. Tapping a child row sets RESULT_OK with that item under "COUNTRY_AREA" and
 * finishes.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.CountryArea;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class CountryAreaCodeActivity extends SoftBaseActivity {

    /**
     * The list the adapter reads; it is filled only in handleMessage.
     */
    private ArrayList<CountryArea> data;
    /**
     * Holds the latest loader result until handleMessage copies it into data.
     */
    private ArrayList<CountryArea> tempData;
    private RecyclerView recyclerView;
    private CountryAreaCodeAdapter adapter;
    /**
     * Message code used only to route the loaded list to handleMessage.
     */
    private final int REFRESH_UI = 291;
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == REFRESH_UI) {
            // Appends tempData to data rather than replacing it, then redraws every row.
            data.addAll(tempData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_country_area_code);
        initData();
        initView();
        // The callback only stores the result and posts a message, leaving data untouched. A null
        // or empty result sends nothing, so the list stays empty.
        CountryAreaUtil.getCodeData(new CountryAreaUtil.CountryAreaListResultCallBack() {
            @Override
            public void onResult(ArrayList<CountryArea> arg) {
                tempData = arg;
                if(!ListUtil.isEmpty(tempData)){
                    mHandler.sendEmptyMessage(REFRESH_UI);
                }
            }
        });
    }

    private void initData() {
        data = new ArrayList<>();
    }

    private void initView() {
        initHead();
        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CountryAreaCodeAdapter(this);
        adapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(adapter);
    }

    private void initHead() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.country_title);
        setLeftEnableClick(true);
    }


    class CountryAreaCodeAdapter extends RecyclerView.Adapter<Holder>{
        private LayoutInflater inflater;
        private Context context;
        private BindViewListener bindViewListener;

        public CountryAreaCodeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setBindViewListener(BindViewListener bindViewListener) {
            this.bindViewListener = bindViewListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions out of range or holding null are treated as group rows.
            if(!ListUtil.isNotOutOfBounds(data, position)){
                return CountryArea.Type.GROUP.value();
            }
            if(data.get(position) == null){
                return CountryArea.Type.GROUP.value();
            }
            return data.get(position).getType();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Group and child types each inflate their own layout.
            if(viewType == CountryArea.Type.GROUP.value()){
                view = inflater.inflate(R.layout.view_country_area_group,  parent,  false);
            } else if(viewType == CountryArea.Type.CHILD.value()){
                view = inflater.inflate(R.layout.view_country_area_child,  parent,  false);
            }
            return new Holder(view, viewType);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if(bindViewListener != null){
                bindViewListener.onBinderView(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(data) ? 0 : data.size();
        }
    }

    class Holder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView code;

        /**
         * Group holders get only name; code stays null and is set only for child rows.
         */
        public Holder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            if(viewType == CountryArea.Type.GROUP.value()){
                name = itemView.findViewById(com.hyphenate.easeui.R.id.name);
            } else if(viewType == CountryArea.Type.CHILD.value()){
                name = itemView.findViewById(com.hyphenate.easeui.R.id.name);
                code = itemView.findViewById(R.id.code);
            }
        }
    }

    private BindViewListener bindViewListener = new BindViewListener() {
        @Override
        public void onBinderView(Holder holder, int position) {
            // Guards against a null holder or a position that data no longer covers.
            if (holder == null || !ListUtil.isNotOutOfBounds(data, position)) {
                return;
            }
            CountryArea countryArea = data.get(position);
            if (countryArea == null)
                return;
            holder.name.setText(StringUtils.getNoneNullString(countryArea.getName()));
            // Only child rows show a code and get a click listener. Group rows use a separate view
            // type, so they never receive one of these listeners.
            if(countryArea.getType() == CountryArea.Type.CHILD.value()){
                holder.code.setText(StringUtils.getNoneNullString(countryArea.getCode()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Uses the same extra key that CaploginPhoneActivity reads in
                        // onActivityResult.
                        intent.putExtra("COUNTRY_AREA", countryArea);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Lets the adapter hand each bind to the activity-level bindViewListener, which has direct
     * access to data.
     */
    public  interface BindViewListener{
        void onBinderView(Holder holder, int position);
    }
}
