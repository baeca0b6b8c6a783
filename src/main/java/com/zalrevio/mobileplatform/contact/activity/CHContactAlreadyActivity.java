/*
 * Lists the contacts already picked, under a header titled for chosen friends. All row content
 * comes from CHContactAlreadyAdapter, and handleMessage ignores every message.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.adapter.CHContactAlreadyAdapter;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;

/**
 * 已选择联系人
 */

public class CHContactAlreadyActivity extends SoftBaseActivity {
    private MultiStateListView listView;
    private CHContactAlreadyAdapter adapter;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ch_contact_already);
        initView();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void initView() {

        initHeadView();

        listView = findViewById(R.id.list_view);
        // No data is passed in here; the adapter is given only this activity.
        adapter = new CHContactAlreadyAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initHeadView() {

        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        //已选好友
        setLeftLableText(R.string.contact_already_choose);
    }
}
