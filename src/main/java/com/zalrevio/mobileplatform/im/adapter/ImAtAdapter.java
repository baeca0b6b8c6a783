/*
 * Shows the members offered for an @ mention, with rows typed by ImAtType: the "all" entry and
 * people share one layout, while dividers and a search box have their own. setData copies the
 * given beans into the adapter's own list, and getItemViewType reads each bean's type. A
 * BindViewListener fills each holder with the bean at that position. SectionIndexer support lets
 * an alphabet index jump to the first row with a given first letter.
 */
package com.zalrevio.mobileplatform.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.im.entity.ImAtBean;
import com.zalrevio.mobileplatform.im.entity.ImAtType;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 会话成员AT adapter
 *
 */

public class ImAtAdapter extends RecyclerView.Adapter<ImAtAdapter.Holder> implements SectionIndexer {
    private ArrayList<ImAtBean> viewData;
    private Context context;
    private BindViewListener bindViewListener;

    /**
     * viewData has no initializer, so this always creates the list; setData later only clears and
     * refills it.
     */
    public ImAtAdapter(final Context context) {
        if (viewData == null) viewData = new ArrayList<>();
        this.context = context;
    }

    /**
     * Copies the contents rather than keeping the caller's list, so later changes to that list
     * stay hidden until setData runs again; null yields an empty list.
     */
    public void setData(ArrayList<ImAtBean> contacts) {

        if (contacts == null) contacts = new ArrayList<>();

        viewData.clear();
        viewData.addAll(contacts);
        notifyDataSetChanged();

    }

    public void setBindViewListener(BindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Any type other than these four leaves view null, which the RecyclerView.ViewHolder
        // constructor rejects with an exception.
        if (viewType == ImAtType.ALL.value() || viewType == ImAtType.PERSON.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_im_choose_at_persion, parent, false);
        } else if (viewType == ImAtType.DIVIDER.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_im_choose_at_divider, parent, false);
        } else if (viewType == ImAtType.SEARCH.value()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_im_choose_at_search, parent, false);
        }
        return new Holder(viewType, view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        if (bindViewListener != null) {
            ImAtBean item = null;
            // An out-of-range position sends a null item, so the listener must handle null.
            if (ListUtil.isNotOutOfBounds(viewData, position)) item = viewData.get(position);
            bindViewListener.bindView(holder, position, item);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (ListUtil.isNotOutOfBounds(viewData, position)) {
            return viewData.get(position).getType();
        }
        return ImAtType.PERSON.value();
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isEmpty(viewData)) {
            return 0;
        }
        return viewData.size();
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * sectionIndex is compared as a character code with the uppercased first letter. Passing 'B'
     * (66) returns the first row whose letter starts with b or B. Rows with empty letters are
     * skipped, and -1 means no match.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = StringUtils.getNoneNullString(viewData.get(i).getFirstLetter());
            if (!TextUtils.isEmpty(sortStr) && sortStr.toUpperCase(Locale.US).charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True for the last row or when the next row's first letter differs, ignoring case; with
     * letters A, A, B, position 1 is true and position 0 is false.
     */
    public boolean isSelectionBottom(int position) {
        if (position == viewData.size() - 1) return true;
        if (ListUtil.isNotOutOfBounds(viewData, position)) {
            ImAtBean currentItem = viewData.get(position);
            ImAtBean nextItem = null;
            if (position + 1 < viewData.size()) nextItem = viewData.get(position + 1);
            return currentItem != null && nextItem != null && !currentItem.getFirstLetter().equalsIgnoreCase(nextItem.getFirstLetter());
        }
        return false;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    /**
     * Inner holder whose fields are set only for its row type; for example, search is null on
     * person rows.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public View divider;
        public ImageView avatar;
        public TextView label;
        public TextView name;
        public TextView search;

        public Holder(int viewType, View view) {
            super(view);
            initView(viewType, view);
        }

        private void initView(int viewType, View view) {
            if (viewType == ImAtType.ALL.value() || viewType == ImAtType.PERSON.value()) {
                avatar = (ImageView) view.findViewById(R.id.avatar);
                name = (TextView) view.findViewById(R.id.name);
                divider = view.findViewById(R.id.divider);
            } else if (viewType == ImAtType.DIVIDER.value()) {
                label = (TextView) view.findViewById(R.id.label);
            } else if (viewType == ImAtType.SEARCH.value()) {
                search = (TextView) view.findViewById(R.id.search);

            }
        }
    }

    public interface BindViewListener {
        void bindView(final Holder holder, final int position, ImAtBean item);
    }

}
