/*
 * Keeps the ordered list of quick-entry beans behind the draggable grid and applies the grid's
 * edits: bulk replacement, moves, swaps and removal with a one-step undo. removeItem records the
 * removed bean and its index, and undoLastRemoval consumes both. moveItem and swapItem clear the
 * recorded index so that undo never reuses a position taken from before a reorder.
 */
package com.zalrevio.mobileplatform.quick.entity;

import com.zalrevio.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickEntryDataProvider extends AbstractDataProvider {


    /**
     * The reference never changes; setProviderData replaces only the contents, so a list obtained
     * from getItems stays live.
     */
    private List<QuickEntryBean> mData;
    // for undo.
    private QuickEntryBean mLastRemovedData;
    private int mLastRemovedPosition = -1;

    public QuickEntryDataProvider() {
        mData = new ArrayList<>();
    }

    /**
     * A null argument simply empties the grid.
     */
    public void setProviderData(ArrayList<QuickEntryBean> tempList) {
        if (null == tempList) {
            tempList = new ArrayList<>();
        }
        mData.clear();
        mData.addAll(tempList);
    }

    @Override
    public int getCount() {
        if (ListUtil.isEmpty(mData)) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        if (ListUtil.isNotOutOfBounds(mData, index)) {
            return mData.get(index);
        }
        return null;
    }

    public List<QuickEntryBean> getItems(){
        return mData;
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {
            int insertedPosition;
            // The saved index is reused while ListUtil.isNotOutOfBounds accepts it; otherwise the
            // bean is appended. The returned value is the bean's new index, or -1 when no removal
            // was pending.
            if (ListUtil.isNotOutOfBounds(mData,mLastRemovedPosition)) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }
            mData.add(insertedPosition, mLastRemovedData);
            mLastRemovedData = null;
            mLastRemovedPosition = -1;
            return insertedPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        if (ListUtil.isNotOutOfBounds(mData, fromPosition)) {
            // toPosition indexes the list after removal: in [A,B,C,D], moving 0 to 2 removes A to
            // give [B,C,D], then inserts A at 2 to give [B,C,A,D].
            final QuickEntryBean item = mData.remove(fromPosition);
            mData.add(toPosition, item);

            // The removed bean stays available for undo, but its old index no longer refers to the
            // same slot.
            mLastRemovedPosition = -1;
        }
    }

    @Override
    public void swapItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        Collections.swap(mData, toPosition, fromPosition);

        mLastRemovedPosition = -1;
    }

    @Override
    public void removeItem(int position) {
        if (ListUtil.isNotOutOfBounds(mData, position)) {
            // Only the latest removal is remembered; a second removal overwrites the first.
            final QuickEntryBean removedItem = mData.remove(position);
            mLastRemovedData = removedItem;
            mLastRemovedPosition = position;
        }
    }
}
