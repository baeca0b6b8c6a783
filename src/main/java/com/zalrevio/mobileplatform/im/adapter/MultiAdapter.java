/*
 * Feeds a discussion-creation list that mixes five DataType row kinds: a select-all row,
 * selectable people, earlier discussions, their category headers and a contact category entry.
 * Each ItemBean's type field decides the view type, the layout inflated in onCreateViewHolder and
 * which views Holder looks up. Binding goes entirely through BindViewListener. It gets only the
 * holder and position, so it must read the data from its own reference to the list.
 */
package com.zalrevio.mobileplatform.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.mobileplatform.im.entity.DataType;
import com.zalrevio.mobileplatform.im.entity.ItemBean;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

/**
 * 多用户item
 *
 */

public class MultiAdapter extends RecyclerView.Adapter<MultiAdapter.Holder> {
    /**
     * The constructor always replaces this initial list.
     */
    private ArrayList<ItemBean> viewData = new ArrayList<>();
    private Context context;
    private BindViewListener bindViewListener;

    public MultiAdapter(final Context context, ArrayList<ItemBean> data) {
        // Keeps the caller's list itself, so rows added or removed there show up once the caller
        // notifies the adapter; there is no setData.
        this.viewData = data == null ? new ArrayList<>(): data;
        this.context = context;
    }

    public void setBindViewListener(BindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // A type outside these five leaves view null, which the RecyclerView.ViewHolder
        // constructor rejects with an exception.
        if (viewType == DataType.ALL_SELECT.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_create_discuss_all_select, parent, false);
        } else if (viewType == DataType.PERSON.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_create_discuss_person, parent, false);
        } else if (viewType == DataType.HISTORY_DISCUSS.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_history_discuss, parent, false);
        } else if (viewType == DataType.HISTORY_DISCUSS_CATEGORY.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_history_discuss_category, parent, false);
        } else if (viewType == DataType.CONTACT.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_create_discuss_contact_category, parent, false);
        }
        return new Holder(viewType, view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // Without a listener, rows are inflated but stay empty.
        if (bindViewListener != null) bindViewListener.bindView(holder, position);

    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the person layout.
        if (ListUtil.isNotOutOfBounds(viewData, position)) {
            return viewData.get(position).type;
        }
        return DataType.PERSON.value();
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isEmpty(viewData)) {
            return 0;
        }
        return viewData.size();
    }

    /**
     * Only the views for the row's own type are looked up; all other fields stay null.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ImageView select;
        public CircularImageView icon;
        public TextView name;

        public LinearLayout contactCategory;

        public TextView historyDiscussName;
        public TextView historyDiscussCount;

        public TextView historyDiscussCategoryName;

        public ImageView allSelectIcon;
        public TextView allSelectText;

        public Holder(int viewType, View view) {
            super(view);
            initView(viewType, view);
        }

        private void initView(int viewType, View view) {
            if (viewType == DataType.ALL_SELECT.value()) {
                allSelectIcon = (ImageView) view.findViewById(R.id.allSelectIcon);
                allSelectText = (TextView) view.findViewById(R.id.allSelectText);
            } else if (viewType == DataType.PERSON.value()) {
                select = (ImageView) view.findViewById(R.id.select);
                icon = (CircularImageView) view.findViewById(R.id.icon);
                name = (TextView) view.findViewById(R.id.name);
            } else if (viewType == DataType.HISTORY_DISCUSS.value()) {
                historyDiscussName = (TextView) view.findViewById(R.id.historyDiscussName);
                historyDiscussCount = (TextView) view.findViewById(R.id.historyDiscussCount);
            } else if (viewType == DataType.HISTORY_DISCUSS_CATEGORY.value()) {
                historyDiscussCategoryName = (TextView) view.findViewById(R.id.historyDiscussCategoryName);
            } else if (viewType == DataType.CONTACT.value()) {
                contactCategory = (LinearLayout) view.findViewById(R.id.contactCategory);

            }
        }
    }

    public interface BindViewListener {
        void bindView(final Holder holder, final int position);
    }

}
