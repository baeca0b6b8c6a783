/*
 * Lists repeat options built from ScheduleHelper.repeatTypeMap and ticks the one that matches the
 * schedule passed in the intent. Rows appear in the map's entry-set order, after a leading
 * divider, with CUSTOM left out and an extra divider after the NONE row. The adapter calls
 * bindViewListener for each row. A tap writes the chosen type into the schedule, rebinds the list
 * and sets the type as the result.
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
import com.zalrevio.mobileplatform.schedule.adapter.RepeatAdapter;
import com.zalrevio.mobileplatform.schedule.entity.MenuItemType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatItem;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Decription 重复类型
 */

public class RepeatTypeActivity extends SoftBaseActivity {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_repeat_type);

        initData();
        initView();
    }

    private ScheduleV2 schedule;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "schedule" extra, schedule stays null and no row is ticked.
            schedule = intent.getParcelableExtra("schedule");
        }
        RepeatItem divider = new RepeatItem();
        // The same divider instance is added at the top and again after the NONE row.
        divider.viewType = MenuItemType.DIVIDER.value();

        repeatItems = new ArrayList<>();
        repeatItems.add(divider);

        Set<Map.Entry<Integer, Integer>> entrySet = ScheduleHelper.repeatTypeMap.entrySet();
        for (Map.Entry<Integer, Integer> entry : entrySet) {

            int labelResId = entry.getValue();
            int repeatType = entry.getKey();

            // CUSTOM is never offered as a row.
            if (repeatType == RepeatType.CUSTOM.value()) {
                continue;
            }
            RepeatItem repeatItem = new RepeatItem(labelResId, repeatType, MenuItemType.NORMAL.value());
            repeatItems.add(repeatItem);

            // The divider follows NONE, which sets it apart from the repeating options after it.
            if (repeatType == RepeatType.NONE.value()) {
                repeatItems.add(divider);
            }
        }
    }

    private ArrayList<RepeatItem> repeatItems;

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.sc_repeat_schedule);

        recyclerView = (RecyclerView) findViewById(com.zalrevio.common.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        repeatAdapter = new RepeatAdapter(this);
        repeatAdapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(repeatAdapter);
        // The listener is attached before the data is set, so every bind goes through it.
        repeatAdapter.setData(repeatItems);
    }

    private RecyclerView recyclerView;
    private RepeatAdapter repeatAdapter;

    private RepeatAdapter.BindViewListener bindViewListener = new RepeatAdapter.BindViewListener() {

        @Override
        public void bindView(RepeatAdapter.Holder holder, ArrayList<RepeatItem> data, int position) {
            // Divider rows and out-of-range positions are skipped; only NORMAL rows are bound.
            if (holder != null && ListUtil.isNotOutOfBounds(data, position)) {
                final RepeatItem repeatItem = data.get(position);
                if (repeatItem != null && repeatItem.viewType == MenuItemType.NORMAL.value()) {
                    holder.label.setText(repeatItem.label);
                    // A row is ticked when its type equals the schedule's current repeatType.
                    if (schedule != null && schedule.repeatType == repeatItem.repeatType) {
                        holder.select.setBackgroundResource(R.drawable.icon_schedule_type_select);
                        holder.label.setSelected(true);
                    } else {
                        ViewUtil.setBackground(holder.select, null);
                        holder.label.setSelected(false);
                    }

                    // The in-row divider is hidden on the last row and on the NONE row, because a
                    // divider item already follows NONE.
                    if (position == data.size() - 1 || repeatItem.repeatType == RepeatType.NONE.value()) {
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a schedule from the intent only the result is set. The activity
                            // stays open and re-binds to move the tick, so the last pick wins.
                            if (schedule != null) {
                                schedule.repeatType = repeatItem.repeatType;
                                // The helper runs after the new type is written, so it receives
                                // the updated schedule.
                                ScheduleHelper.repeatTypeConfig(schedule);
                            }
                            // Rebinding every row moves the tick to the new selection.
                            repeatAdapter.notifyDataSetChanged();
                            setResult(RESULT_OK, new Intent().putExtra("repeatType", repeatItem.repeatType));
                        }
                    });
                }
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {

    }
}
