/*
 * Feeds a RecyclerView of ScheduleV2 rows, with four layouts chosen by each row's viewType: group
 * header, empty state, event and plain schedule. setData always adds one synthetic row. It is an
 * EMPTY placeholder when there is no data, or a GROUP header at the top otherwise. So the list
 * never has zero rows after setData runs. isEmpty uses this rule to tell the placeholder from real
 * content. Binding is done entirely by the BindViewListener, which receives the list including the
 * synthetic row.
 */
package com.zalrevio.mobileplatform.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.db.entity.ScheduleV2;
import com.zalrevio.mobileplatform.schedule.entity.ViewType;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.Holder> {
    public interface BindViewListener {
        /**
         * The data passed here includes the synthetic GROUP or EMPTY row, so real schedules begin
         * at index 1 when a header is present.
         */
        void bindView(Holder holder, ArrayList<ScheduleV2> data, int position);
    }

    /**
     * Which fields are non-null depends on the view type. GROUP sets only groupName, EMPTY sets
     * the three empty-state views, EVENT sets the time, content, description and divider views,
     * and every other type sets the same set minus description.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        public TextView groupName;

        public TextView startTime;
        public TextView endTime;
        public TextView content;
        public TextView description;
        public View divider;

        public ImageView emptyIcon;
        public TextView emptyTip;
        public TextView emptyCreateSchedule;

        private void initView(View contentView, int viewType) {
            if (viewType == ViewType.GROUP.value()) {
                groupName = contentView.findViewById(R.id.groupName);
            } else if (viewType == ViewType.EMPTY.value()){
                emptyIcon = contentView.findViewById(R.id.emptyIcon);
                emptyTip = contentView.findViewById(R.id.emptyTip);
                emptyCreateSchedule = contentView.findViewById(R.id.emptyCreateSchedule);
            } else if (viewType == ViewType.EVENT.value()) {
                startTime = contentView.findViewById(R.id.startTime);
                endTime = contentView.findViewById(R.id.endTime);
                content = contentView.findViewById(R.id.content);
                description = contentView.findViewById(R.id.description);
                divider = contentView.findViewById(R.id.divider);
            } else {
                startTime = contentView.findViewById(R.id.startTime);
                endTime = contentView.findViewById(R.id.endTime);
                content = contentView.findViewById(R.id.content);
                divider = contentView.findViewById(R.id.divider);
            }
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private BindViewListener bindViewListener;
    /**
     * Besides the rows from setData, this list holds one synthetic row built with a bare
     * ScheduleV2 whose only set field is viewType.
     */
    private ArrayList<ScheduleV2> viewData = new ArrayList<>();

    public ScheduleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setBindViewListener(BindViewListener listener) {
        this.bindViewListener = listener;
    }

    /**
     * For example, three schedules give four rows: a GROUP header at index 0, then the three
     * inputs in their original order. Null or an empty list gives a single EMPTY row.
     */
    public void setData(List<ScheduleV2> setData) {
        viewData.clear();
        if (setData != null) {
            viewData.addAll(setData);
        }
        // The check runs after copying, so a null argument and an empty list both end here.
        if (ListUtil.isEmpty(viewData)) {
            ScheduleV2 scheduleV2 = new ScheduleV2();
            scheduleV2.viewType = ViewType.EMPTY.value();
            viewData.add(scheduleV2);
        } else {
            ScheduleV2 scheduleV2 = new ScheduleV2();
            scheduleV2.viewType = ViewType.GROUP.value();
            // Index 0 is used so the header comes first, which shifts every caller item down by
            // one position.
            viewData.add(0, scheduleV2);
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty(){
        // The first test covers an adapter whose setData has never been called. The second spots
        // the placeholder, because setData puts EMPTY only at index 0 and only when there is no
        // data.
        return ListUtil.isEmpty(viewData) || viewData.get(0).viewType == ViewType.EMPTY.value();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView;
        if (viewType == ViewType.GROUP.value()) {
            contentView = inflater.inflate(R.layout.view_schedule_group, parent, false);
        } else if (viewType == ViewType.EMPTY.value()) {
            contentView = inflater.inflate(R.layout.view_schedule_empty, parent, false);
        } else if (viewType == ViewType.EVENT.value()){
            contentView = inflater.inflate(R.layout.view_schedule_event_item, parent, false);
        } else {
            contentView = inflater.inflate(R.layout.view_schedule_item, parent, false);
        }
        return new Holder(contentView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (bindViewListener != null) {
            bindViewListener.bindView(holder, viewData, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions default to SCHEDULE, which maps to the plain item layout.
        if (ListUtil.isNotOutOfBounds(viewData, position)) {
            return viewData.get(position).viewType;
        } else {
            return ViewType.SCHEDULE.value();
        }
    }

    @Override
    public int getItemCount() {
        return viewData.size();
    }
}
