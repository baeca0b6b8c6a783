/*
 * Backs a drag-to-reorder grid of quick entries on top of the advrecyclerview draggable API. The
 * beans and their order live in QuickEntryDataProvider, and the adapter reads each bean's view
 * type and ID from it. Drags are allowed only from real-data items and only onto real-data items,
 * and each move is forwarded to the provider. The canDelete flag is read at bind time to show
 * delete badges and to hide the add tile. Removing an item strips the trailing non-data entries,
 * then QuickEntryActivity.dealData rebuilds the list for the current mode before the grid is
 * refreshed.
 */
package com.zalrevio.mobileplatform.quick.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryDataProvider;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.ListIterator;

public class DraggableGridAdapter extends RecyclerView.Adapter<DraggableGridAdapter.MyViewHolder> implements
        DraggableItemAdapter<DraggableGridAdapter.MyViewHolder> {

    /**
     * Move mode 0 moves one item and reports a single move, while any other value swaps the two
     * items and redraws the whole grid (see onMoveItem).
     */
    private int mItemMoveMode = Draggable.ITEM_MOVE_MODE_DEFAULT;

    private QuickEntryDataProvider mProvider;
    /**
     * Only bindView reads this flag, so calling setCanDelete alone changes nothing on screen until
     * switchDeleteMode or another notify call runs.
     */
    private boolean canDelete = false; //是否处于删除模式

    // For touch events
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Each code is stored as a bean's view type. valueOf(int) maps any code it does not know to
     * REAL_DATA, so valueOf(7) returns REAL_DATA.
     */
    public static enum ItemType {
        REAL_DATA(0), ADD(1), MY_OFTEN_USE_CATEGORY(2), ALL_OFTEN_USE_CATEGORY(3), ALL_OFTEN_USE_MORE(4);
        public int value = 0;

        public static ItemType valueOf(int value) {
            switch (value) {
                case 1:
                    return ADD;
                case 2:
                    return MY_OFTEN_USE_CATEGORY;
                case 3:
                    return ALL_OFTEN_USE_CATEGORY;
                case 4:
                    return ALL_OFTEN_USE_MORE;
            }
            return REAL_DATA;
        }

        private ItemType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public void setItemMoveMode(int itemMoveMode) {
        mItemMoveMode = itemMoveMode;
    }

    /**
     * Views are looked up only for REAL_DATA holders. For other types item_img, item_title and
     * delete stay null, which is why bindView touches them only for real-data beans.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public TextView item_title;
        public ImageView item_img;
        public ImageView delete;
        public int viewType;

        public MyViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            initView(v);
        }

        private void initView(View v) {
            if (ItemType.REAL_DATA.value() == viewType) {
                item_img = v.findViewById(R.id.item_img);
                item_title = v.findViewById(R.id.item_title);
                delete = v.findViewById(R.id.delete);
            } else if (ItemType.ADD.value() == viewType) {

            }
        }
    }

    public DraggableGridAdapter(QuickEntryDataProvider dataProvider) {
        mProvider = dataProvider;

        // DraggableItemAdapter requires stable ID, and also
        // have to implement the getItemId() method appropriately.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public long getItemId(int position) {
        // A real-data item uses its bean ID parsed as a long, so "123" gives 123. Other item
        // types, a null bean or an ID that does not parse (the exception is swallowed) fall back
        // to the position.
        int viewType = getItemViewType(position);
        long id = position;

        if (ItemType.REAL_DATA.value() == viewType) {
            if (getItem(position) != null) {
                try {
                    id = Long.parseLong(getItem(position).getId());
                } catch (Exception e) {
                }
            }
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // When the provider has no bean at this position, the item is reported as REAL_DATA.
        if (mProvider.getItem(position) != null) {
            return mProvider.getItem(position).getViewType();
        }
        return ItemType.REAL_DATA.value();
    }

    /**
     * Does nothing when there is no provider. Otherwise it replaces the data and redraws
     * everything.
     */
    public void setProviderData(ArrayList<QuickEntryBean> datas) {
        if (mProvider != null) {
            mProvider.setProviderData(datas);
            notifyDataSetChanged();
        }
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;
        if (viewType == ItemType.REAL_DATA.value()) { //表示正常数据
            v = inflater.inflate(R.layout.view_quick_entry_real_grid_item, parent, false);
        } else if (viewType == ItemType.ADD.value()) { //表示添加按钮
            v = inflater.inflate(R.layout.view_quick_entry_add_grid_item, parent, false);
        } else if (viewType == ItemType.MY_OFTEN_USE_CATEGORY.value()) { //表示我常用的
            v = inflater.inflate(R.layout.view_quick_entry_my_often_category, parent, false);
        }
        return new MyViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Content is bound first, then listeners are attached using the same bound position.
        bindView(holder, position);
        bindViewEventListener(holder, position);
    }

    public QuickEntryBean getItem(int position) {
        return (QuickEntryBean) mProvider.getItem(position);
    }

    private void bindView(final MyViewHolder holder, final int position) {
        final QuickEntryBean data = getItem(position);
        // With no bean at the position the holder is left as it was and gets no content binding.
        if (holder == null || data == null) {
            return;
        }
        if (data.getViewType() == ItemType.REAL_DATA.value()) {
            // INVISIBLE rather than GONE keeps the badge's space, so cell sizes do not change when
            // delete mode toggles.
            if (isCanDelete()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a holder that has moved since it was
                    // bound still removes the item it now shows.
                    removeItem(holder.getAdapterPosition());
                }
            });
            holder.item_title.setText(data.getModuleName());
            displayImageView(R.drawable.img_placeholder_8, R.drawable.img_placeholder_8, holder.item_img, data.getIconUrl(), false);
        } else if (data.getViewType() == ItemType.ADD.value()) {
            // In delete mode the add tile is hidden but keeps its grid slot.
            if (isCanDelete()) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindViewEventListener(final MyViewHolder holder, final int position) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current position is used, and NO_POSITION is skipped, so a click on a
                    // holder that is being removed is ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, currentPosition);
                    }
                }
            });
        }

        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Unlike the click handler, this passes the position captured at bind time.
                    // Returning true consumes the long press.
                    onItemLongClickListener.onItemLongClick(v, position);
                    return true;
                }
            });
        }
    }

    private void displayImageView(int showImageOnLoading, int showImageForEmpty, ImageView carImg, String url, boolean isGray) {
        // The last two arguments are passed as a fixed 0.0F and the caller's isGray flag.
        MyAppUtil.displayImageView(showImageOnLoading, showImageForEmpty, carImg, url, 0.0F, isGray);
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // Only real-data items can be picked up. The add tile and category rows cannot be dragged.
        int viewType = getItemViewType(position);
        if (viewType == ItemType.REAL_DATA.value()) {
            return true;
        }
        return false;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // A null range sets no range limit on dragging; onCheckCanDrop limits the targets instead.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A same-position callback would otherwise call the provider and notify for no change.
        if (fromPosition == toPosition) {
            //如果相等就不交换了
            return;
        }
        // The default mode delegates to provider.moveItem and reports one move. Other modes call
        // swapItem and redraw everything, because two positions change.
        if (mItemMoveMode == Draggable.ITEM_MOVE_MODE_DEFAULT) {
            mProvider.moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } else {
            mProvider.swapItem(fromPosition, toPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // A drop is allowed only onto a real-data item, so the non-data entries stay where they
        // are.
        int viewType = getItemViewType(dropPosition);
        if (viewType == ItemType.REAL_DATA.value()) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private void removeItem(int removeIndex) {
        // An out-of-range index does nothing, for example a stale position. After a removal the
        // list is rebuilt and redrawn.
        if (ListUtil.isNotOutOfBounds(mProvider.getItems(), removeIndex)) {
            mProvider.removeItem(removeIndex);
            switchDeleteMode();
        }
    }

    /**
     * 重新设置数据
     * @param isDeleteMode
     */
    private void resetData(boolean isDeleteMode) {
        // Walks backwards from the end and removes non-data entries until the first real-data
        // item. Only the trailing block is stripped: [R1, R2, ADD, CAT] becomes [R1, R2], and
        // non-data items that sit before a real one are kept.
        ListIterator<QuickEntryBean> iter = mProvider.getItems().listIterator(mProvider.getCount());
        while (iter.hasPrevious()) {//移除"添加"和"My often use categories"
            QuickEntryBean _item = iter.previous();
            int viewType = _item.getViewType();
            if (viewType != ItemType.REAL_DATA.value()) {
                iter.remove();
            } else{
                break;
            }
        }
        // Rebuilds the trailing entries on the provider's own list for the given mode.
        QuickEntryActivity.dealData(mProvider.getItems(), isDeleteMode);
    }

    /**
     * Does not flip canDelete. It rebuilds for the current flag, so callers change the mode with
     * setCanDelete first and then call this.
     */
    public void switchDeleteMode() {
        resetData(isCanDelete());
        notifyDataSetChanged();
    }

    /**
     * Adds the default move mode code, 0, next to the library's drag constants.
     */
    private interface Draggable extends DraggableItemConstants {
        int ITEM_MOVE_MODE_DEFAULT = 0;
    }
}
