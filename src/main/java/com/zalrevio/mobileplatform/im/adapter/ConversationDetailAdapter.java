/*
 * Builds the rows of a conversation details screen as one flat list of DetailUserInfo. Member
 * entries sit beside placeholder entries whose imUserId holds an ItemMenu key such as "divider" or
 * "search". Menu rows are appended to the list in place, and getItemViewType turns each row's key
 * into an int through ItemMenu.stringToInt. onCreateViewHolder and ConversationInfoHolder then
 * pick a layout and its views from that int. Binding is left to an IbinderViewListener, and
 * owner-only rows appear only when the owner id matches the current IM user's id, ignoring case.
 */
package com.zalrevio.mobileplatform.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

/**
 * 更新会话详情用户信息adapter
 *
 */

public class ConversationDetailAdapter extends RecyclerView.Adapter<ConversationDetailAdapter.ConversationInfoHolder> {

    /**
     * When the caller passes a list, this is that same list object, so the menu rows appended here
     * also appear in the caller's list.
     */
    private ArrayList<DetailUserInfo> datas;// 数据
    private Context context;
    /**
     * Receives every bind call; while it is null, rows are created but left unfilled.
     */
    public IbinderViewListener mIbinderViewListener;
    private LayoutInflater inflater;

    /**
     * A null list becomes an empty one before menu rows are appended, so datas is not null after
     * construction; unlike setData, this path adds no ADD or REMOVE rows.
     */
    public ConversationDetailAdapter(Context context, ArrayList<DetailUserInfo> myData, final String owerId) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (myData == null) {
            myData = new ArrayList<>();
        }
        datas = myData;
        addMenuToRecyclerView(myData, owerId);
    }

    /**
     * Appends ADD (and REMOVE for the owner) before the menu block, so the order is members, then
     * add/remove, then setting rows. Passing the same list object twice would append a second copy
     * of every menu row.
     */
    public void setData(ArrayList<DetailUserInfo> myData, final String owerId) {
        if (myData == null) {
            myData = new ArrayList<>();
        }

        datas = myData;
        addMenuData(owerId);
        addMenuToRecyclerView(datas, owerId);
        notifyDataSetChanged();
    }

    /**
     * ADD is appended for every user, REMOVE only when owerId equals the current user's imUserId,
     * ignoring case.
     */
    private void addMenuData(String owerId) {
        if (datas == null) datas = new ArrayList<>();
        DetailUserInfo info = new DetailUserInfo();
        info.imUserId = ConversationDetailAdapter.ItemMenu.ADD.value();
        datas.add(info);

        if (StringUtils.getNoneNullString(owerId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
            DetailUserInfo info2 = new DetailUserInfo();
            info2.imUserId = ConversationDetailAdapter.ItemMenu.REMOVE.value();
            datas.add(info2);
        }

    }

    /**
     * One divider object is added several times, so every divider row is the same instance. An
     * owner with IM and associated work enabled gets divider, group name, group manage, divider,
     * stick top, divider, associate work topic, divider, search, divider, clear record, divider,
     * delete and exit, divider. A non-owner with IM disabled gets divider, stick top, divider,
     * search, divider, delete and exit, divider. Nothing is added when data is null.
     */
    private void addMenuToRecyclerView(ArrayList<DetailUserInfo> data, final String owerId) {
        if (data != null) {
            DetailUserInfo info = new DetailUserInfo();
            info.imUserId = ItemMenu.DIVIDER.value;

            if (StringUtils.getNoneNullString(owerId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                //当前用户是群主
                // 群名称
                data.add(info);
                DetailUserInfo myInfo = new DetailUserInfo();
                myInfo.imUserId = ItemMenu.GROUP_NAME.value;
                data.add(myInfo);
                //群管理
                DetailUserInfo info1 = new DetailUserInfo();
                info1.imUserId = ItemMenu.GROUP_MANAGE.value;
                data.add(info1);
            }
            data.add(info);
            //置顶
            DetailUserInfo info2 = new DetailUserInfo();
            info2.imUserId = ItemMenu.STICK_TOP.value;
            data.add(info2);

            // Associated work is shown only when IM is enabled, its feature switch is on and the
            // current user owns the group.
            if (ImHelper.enableIM()) {
                if (ImHelper.enableAssociateWork() && StringUtils.getNoneNullString(owerId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                    //开启关联工作且当前用户是群主时显示关联工作
                    data.add(info);
                    DetailUserInfo info3 = new DetailUserInfo();
                    info3.imUserId = ItemMenu.ASSOCIATE_WORK_TOPIC.value;
                    data.add(info3);
                }
            }

            data.add(info);
            //查找聊天记录
            DetailUserInfo info7 = new DetailUserInfo();
            info7.imUserId = ItemMenu.SEARCH.value;
            data.add(info7);

            if (ImHelper.enableIM()) {
                //清除聊天记录
                data.add(info);
                DetailUserInfo info3 = new DetailUserInfo();
                info3.imUserId = ItemMenu.CLEAR_RECORD.value;
                data.add(info3);
            }

            //删除并退出
            data.add(info);
            DetailUserInfo info4 = new DetailUserInfo();
            info4.imUserId = ItemMenu.DELETE_EXIT.value;
            data.add(info4);
            data.add(info);

        }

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
    public int getItemViewType(int position) {
        // A position outside the list falls back to the PERSON key, which stringToInt maps to 0.
        // Member rows also get 0 because their imUserId matches no menu key; a member id equal to
        // a key, ignoring case, would be typed as that menu row.
        if (ListUtil.isNotOutOfBounds(datas, position)) {
            return ConversationDetailAdapter.ItemMenu.stringToInt(datas.get(position).imUserId);
        }
        return ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.PERSON.value());
    }

    @Override
    public ConversationInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The seven setting rows share one layout and dividers use a gray view. Everything else,
        // types 0, 1 (ADD) and 2 (REMOVE), uses the member layout. These branches must match
        // ConversationInfoHolder.initView, or the holder looks up ids in the wrong layout and its
        // fields come back null.
        if (viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_NAME.value()) ||
                viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.ASSOCIATE_WORK_TOPIC.value()) ||
                viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.CLEAR_RECORD.value()) ||
                viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_MANAGE.value()) ||
                viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.STICK_TOP.value()) ||
                viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DELETE_EXIT.value()) ||
                viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.SEARCH.value())
        )
            view = inflater.inflate(R.layout.preference_top_bottom_item, parent, false);
        else if (viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DIVIDER.value()))
            view = inflater.inflate(R.layout.view_gray_bg, parent, false);
        else view = inflater.inflate(R.layout.view_conversation_info_list_person_item, parent, false);
        return new ConversationInfoHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ConversationInfoHolder holder, int position) {
        // Passes the whole list rather than one item, so the listener finds the row itself from
        // the position.
        bindView(holder, datas, position);
    }

    private void bindView(ConversationInfoHolder holder, ArrayList<DetailUserInfo> listData, int position) {
        if (mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(holder, listData, position);
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are inserted or removed above it.
        return position;
    }

    /**
     * Keys stored in DetailUserInfo.imUserId to mark non-member rows; PERSON stands for ordinary
     * members.
     */
    public enum ItemMenu {
        PERSON(""), ADD("add"), REMOVE("remove"),
        DIVIDER("divider"), GROUP_NAME("group_name"), ASSOCIATE_WORK_TOPIC("associate_work_topic"),
        CLEAR_RECORD("clear_record"),
        GROUP_MANAGE("group_manage"),
        STICK_TOP("stick_top"),
        DELETE_EXIT("delete_exit"),
        SEARCH("search");
        public String value = "";

        ItemMenu(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Compares against each key in turn, ignoring case, and returns 1 to 10 in declaration
         * order after PERSON, so "SEARCH" gives 10 and "Divider" gives 3. Anything else, including
         * member ids and the PERSON key, gives 0. These ints are the view types, so they must stay
         * distinct for the layout checks to tell rows apart.
         */
        public static int stringToInt(final String itemKey) {
            if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(ADD.value())) {
                return 1;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(REMOVE.value())) {
                return 2;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(DIVIDER.value())) {
                return 3;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(GROUP_NAME.value())) {
                return 4;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(ASSOCIATE_WORK_TOPIC.value())) {
                return 5;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(CLEAR_RECORD.value())) {
                return 6;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(GROUP_MANAGE.value())) {
                return 7;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(STICK_TOP.value())) {
                return 8;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(DELETE_EXIT.value())) {
                return 9;
            } else if (StringUtils.getNoneNullString(itemKey).equalsIgnoreCase(SEARCH.value())) {
                return 10;
            }
            return 0;
        }

    }

    /**
     * The holder fills only the fields for its view type. Setting rows get title, right label,
     * dividers and icons, member rows get avatar and name, and divider rows get nothing, so the
     * listener must read only fields that fit the row's type.
     */
    public static class ConversationInfoHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public CircularImageView avatar;

        public TextView title, right_label;
        public View top_divider, bottom_divider;
        public ImageView expandImage, iconProtect;

        public ConversationInfoHolder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        private void initView(View itemView, int viewType) {
            if (viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_NAME.value()) ||
                    viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.ASSOCIATE_WORK_TOPIC.value()) ||
                    viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.CLEAR_RECORD.value()) ||
                    viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.GROUP_MANAGE.value()) ||
                    viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.STICK_TOP.value()) ||
                    viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DELETE_EXIT.value()) ||
                    viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.SEARCH.value())
            ) {

                title = (TextView) itemView.findViewById(R.id.title);
                right_label = (TextView) itemView.findViewById(R.id.right_label);
                top_divider = itemView.findViewById(R.id.top_divider);
                bottom_divider = itemView.findViewById(R.id.bottom_divider);
                expandImage = (ImageView) itemView.findViewById(R.id.expandImage);
                iconProtect = (ImageView) itemView.findViewById(R.id.icon_protect);
            } else if (viewType == ConversationDetailAdapter.ItemMenu.stringToInt(ConversationDetailAdapter.ItemMenu.DIVIDER.value())) {
                // 分隔线没有需要绑定的控件
            } else {
                avatar = (CircularImageView) itemView.findViewById(R.id.avatar);
                name = (TextView) itemView.findViewById(R.id.name);
            }

        }
    }

    /**
     * Implemented by the screen to fill a holder; it receives the adapter's own list, so any
     * change it makes to that list changes what the adapter shows.
     */
    public interface IbinderViewListener {
        void onBinderView(ConversationInfoHolder holder, ArrayList<DetailUserInfo> listData, int position);
    }
}
