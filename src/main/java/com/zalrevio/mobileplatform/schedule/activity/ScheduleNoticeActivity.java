/*
 * Lists the reminder options for the passed schedule and reports the one tapped. initData builds
 * the rows from ScheduleHelper.getNoticeTypeMap for the schedule's allDay flag, with a divider
 * item first and another after the NONE option. initView hands the rows to NoticeAdapter, which
 * calls bindViewListener for each row. A tap stores the choice on the local schedule, redraws the
 * check marks and sets RESULT_OK with a "noticeType" extra, without closing the screen.
 */
package com.zalrevio.mobileplatform.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.schedule.adapter.NoticeAdapter;
import com.zalrevio.mobileplatform.schedule.entity.MenuItemType;
import com.zalrevio.mobileplatform.schedule.entity.NoticeItem;
import com.zalrevio.mobileplatform.schedule.entity.NoticeType;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 日程提醒选项界面
 */
public class ScheduleNoticeActivity extends SoftBaseActivity {
    private ScheduleV2 schedule;
    private ArrayList<NoticeItem> noticeItems;
    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule_notice);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            schedule = intent.getParcelableExtra("schedule");
        }

        // One divider instance is added at most twice, so the list holds the same reference in
        // both places.
        NoticeItem dividerItem = new NoticeItem();
        dividerItem.viewType = MenuItemType.DIVIDER.value();

        noticeItems = new ArrayList<>();
        noticeItems.add(dividerItem);
        // A schedule must be present in the Intent, because schedule.allDay is read here without a
        // null check. The row order follows the map's iteration order.
        for (Map.Entry<Integer, Integer> map : ScheduleHelper.getNoticeTypeMap(schedule.allDay).entrySet()) {
            int noticeType = map.getKey();
            NoticeItem noticeItem = new NoticeItem(noticeType, MenuItemType.NORMAL.value());
            noticeItems.add(noticeItem);
            //添加分割线
            if (noticeType == NoticeType.NONE.value()) {
                noticeItems.add(dividerItem);
            }
        }
    }

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.sc_notice);

        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noticeAdapter = new NoticeAdapter(this);
        noticeAdapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(noticeAdapter);
        noticeAdapter.setData(noticeItems);

    }

    @Override
    public void handleMessage(Message msg) {

    }

    private NoticeAdapter.BindViewListener bindViewListener = new NoticeAdapter.BindViewListener() {
        @Override
        public void bindView(NoticeAdapter.Holder holder, ArrayList<NoticeItem> noticeItems, int position) {
            // Null holders and out-of-range positions are skipped. Divider rows are not bound here
            // at all.
            if (holder != null && ListUtil.isNotOutOfBounds(noticeItems, position)) {
                NoticeItem noticeItem = noticeItems.get(position);
                if (noticeItem != null && noticeItem.viewType == MenuItemType.NORMAL.value()) {
                    ScheduleHelper.setNoticeTypeLabel(getBaseContext(), holder.label, schedule.allDay, noticeItem.noticeType);
                    if (schedule != null && schedule.noticeType == noticeItem.noticeType) {
                        holder.select.setBackgroundResource(R.drawable.icon_schedule_type_select);
                        holder.label.setSelected(true);
                    } else {
                        ViewUtil.setBackground(holder.select, null);
                        holder.label.setSelected(false);
                    }
                    // The in-row line is hidden on the last row and on the NONE row, because a
                    // divider item already follows NONE and a second line would double it.
                    if (position != noticeItems.size() - 1 && noticeItem.noticeType != NoticeType.NONE.value()) {
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        holder.divider.setVisibility(View.GONE);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // notifyDataSetChanged rebinds every row, so the previous check mark
                            // clears. setResult runs on each tap, so the last choice is what the
                            // caller receives when the screen closes.
                            schedule.noticeType = noticeItem.noticeType;
                            noticeAdapter.notifyDataSetChanged();
                            setResult(RESULT_OK, new Intent().putExtra("noticeType", noticeItem.noticeType));
                        }
                    });
                }
            }
        }
    };
}
