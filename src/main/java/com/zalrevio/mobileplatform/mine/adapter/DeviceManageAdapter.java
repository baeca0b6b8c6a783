/*
 * Lists DeviceEntity rows for a device management screen through MultiStateAdapter's getMS* hooks.
 * Each entity's type chooses between a summary text row and a device row that shows name, OS
 * version and dividers. getMSView builds or reuses the row, caches its views in a
 * DeviceManageHolder tag, and passes holder, list and position to the BinderViewListener for
 * binding.
 */
package com.zalrevio.mobileplatform.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.mobileplatform.mine.entity.DeviceEntity;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;

public class DeviceManageAdapter extends MultiStateAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DeviceEntity> deviceList;

    public DeviceManageAdapter(Context context, ArrayList<DeviceEntity> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes empty, so getMSCount returns 0.
        deviceList = (myData == null) ? new ArrayList<>() : myData;
    }

    public void setData(ArrayList<DeviceEntity> myData) {
        deviceList = (myData == null) ? new ArrayList<>() : myData;
    }

    public BinderViewListener binderViewListener;

    public void setBinderViewListener(BinderViewListener binderViewListener) {
        this.binderViewListener = binderViewListener;
    }

    public interface BinderViewListener {
        void onBinderView(DeviceManageHolder holder, ArrayList<DeviceEntity> listData, int position);
    }

    @Override
    public int getMSCount() {
        return ListUtil.isEmpty(deviceList) ? 0 : deviceList.size();
    }

    @Override
    public int getMSItemViewType(int position) {
        // Out-of-range positions fall back to SUMMARY (0).
        return ListUtil.isNotOutOfBounds(deviceList, position) ? deviceList.get(position).getType() : ItemType.SUMMARY.value();
    }

    @Override
    public Object getMSItem(int position) {
        // Gives null for positions outside the list.
        return ListUtil.isNotOutOfBounds(deviceList, position) ? deviceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        DeviceManageHolder holder;
        int viewType = getMSItemViewType(position);
        // Only the SUMMARY and DEVICE values pick a layout. Each branch records only the views its
        // layout has, so a summary holder leaves the four device fields null and a device holder
        // leaves summaryView null.
        if (null == convertView) {
            holder = new DeviceManageHolder();
            if (ItemType.SUMMARY.value() == viewType) {
                convertView = inflater.inflate(R.layout.view_summary, parent, false);
                holder.summaryView = convertView.findViewById(R.id.summary);
            } else if (ItemType.DEVICE.value() == viewType) {
                convertView = inflater.inflate(R.layout.view_account_protect_device_item, parent, false);
                holder.deviceNameView = convertView.findViewById(R.id.deviceNameView);
                holder.osVersionView = convertView.findViewById(R.id.osVersionView);
                holder.topDivider = convertView.findViewById(R.id.topDivider);
                holder.bottomDivider = convertView.findViewById(R.id.bottomDivider);
            }
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder that was set when it was first built.
            holder = (DeviceManageHolder) convertView.getTag();
        }
        bindView(holder, deviceList, position);
        return convertView;
    }

    private void bindView(DeviceManageHolder holder, ArrayList<DeviceEntity> listData, int position) {
        if (binderViewListener != null) {
            // The listener gets the full list plus the position and picks the entity itself. It
            // must check the row type first, because the holder fields differ by type.
            binderViewListener.onBinderView(holder, listData, position);
        }
    }

    public enum ItemType {
        SUMMARY(0), DEVICE(1);
        public int value = 0;

        private ItemType(int value) {
            this.value = value;
        }

        /**
         * Type numbers other than 1 read back as SUMMARY.
         */
        public static ItemType valueOf(int value) {
            switch (value) {
                case 1:
                    return DEVICE;
                default:
                    return SUMMARY;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * This is an inner, non-static class, so each instance is tied to an adapter instance. It is
     * created only inside getMSView.
     */
    public class DeviceManageHolder {
        public TextView deviceNameView;
        public TextView osVersionView;
        public TextView summaryView;
        public View topDivider;
        public View bottomDivider;
    }
}
