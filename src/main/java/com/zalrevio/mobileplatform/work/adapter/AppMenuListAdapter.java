/*
 * RecyclerView adapter that inflates one menu-item row per entry and leaves all binding to an
 * external BinderViewListener. The listener receives the holder, the position and the whole list.
 * setData swaps the contents and refreshes, and the Holder caches the name text and two divider
 * views for the listener to fill.
 */
package com.zalrevio.mobileplatform.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.mobileplatform.work.entity.AppCustomMenu;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class AppMenuListAdapter extends RecyclerView.Adapter<AppMenuListAdapter.Holder> {
    private LayoutInflater inflater = null;

    private Context context;
    private BinderViewListener binderViewListener;
    /**
     * Owned by the adapter. setData copies items into this list instead of keeping the caller's
     * list, so later changes to that list are not seen until setData runs again.
     */
    private ArrayList<AppCustomMenu> data = new ArrayList<>();

    public AppMenuListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setBinderViewListener(BinderViewListener binderViewListener) {
        this.binderViewListener = binderViewListener;
    }

    public void setData(ArrayList<AppCustomMenu> myData) {
        // A null argument is ignored and the current rows stay on screen.
        if(myData != null) {
            this.data.clear();
            this.data.addAll(myData);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.view_app_menu_item, viewGroup,false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        // Without a listener, rows keep whatever the inflated layout shows.
        if(binderViewListener != null) {
            binderViewListener.onBinderView(holder,i, this.data);
        }
    }

    public interface BinderViewListener {
        void onBinderView(Holder holder, int position, ArrayList<AppCustomMenu> datas);
    }

    @Override
    public int getItemCount() {
        if(ListUtil.isEmpty(data)) {
            return 0;
        } else {
            return data.size();
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView name;
        public View hDivider;
        public View vDivider;
        public Holder(View itemView) {
            super(itemView);
            // The name view is looked up with an id from the com.hyphenate.easeui R class, not the
            // app's own R class.
            name = itemView.findViewById(com.hyphenate.easeui.R.id.name);
            hDivider = itemView.findViewById(R.id.hDivider);
            vDivider = itemView.findViewById(R.id.vDivider);
        }
    }
}
