/*
 * Lists members with a selection mark, an icon and a name so some can be picked for removal from a
 * group. Every row uses the same layout, and an IbinderViewListener fills each holder from the
 * whole list and the position. setData swaps in a new list and redraws every row.
 */
package com.zalrevio.mobileplatform.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

/**
 * 群组移除用户adapter
 *
 */

public class RemoveUserAdapter extends RecyclerView.Adapter<RemoveUserAdapter.UsersChooseHolder> {

    private ArrayList<DetailUserInfo> datas;// 数据
    private Context context;
    public IbinderViewListener mIbinderViewListener;
    private LayoutInflater inflater;

    public RemoveUserAdapter(Context context, ArrayList<DetailUserInfo> myData) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Keeps the given list itself, so rows the caller adds or removes appear after a notify;
        // null becomes an empty list.
        datas = myData == null ? new ArrayList<>() : myData;
    }

    public void setData(ArrayList<DetailUserInfo> myData) {
        datas = myData == null ? new ArrayList<>() : myData;
        notifyDataSetChanged();
    }

    public void setIbinderViewListener(IbinderViewListener ibinderViewListener) {
        this.mIbinderViewListener = ibinderViewListener;
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isEmpty(datas)) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public UsersChooseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because all rows share one layout.
        View view = inflater.inflate(R.layout.view_conversation_users_choose_item, parent, false);
        return new UsersChooseHolder(view);
    }

    @Override
    public void onBindViewHolder(UsersChooseHolder holder, int position) {
        // With no listener set, rows are inflated but stay unbound.
        bindView(holder, datas, position);
    }

    private void bindView(UsersChooseHolder holder, ArrayList<DetailUserInfo> listData, int position) {
        if (mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(holder, listData, position);
        }

    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it shifts whenever rows before it change.
        return position;
    }


    /**
     * Holds the three views every row has, looked up once when the row view is inflated.
     */
    public static class UsersChooseHolder extends RecyclerView.ViewHolder {
        public ImageView select;
        public CircularImageView icon;
        public TextView name;

        public UsersChooseHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            select = (ImageView) view.findViewById(R.id.select);
            icon = (CircularImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    public interface IbinderViewListener {
        void onBinderView(UsersChooseHolder holder, ArrayList<DetailUserInfo> listData, int position);
    }

}
