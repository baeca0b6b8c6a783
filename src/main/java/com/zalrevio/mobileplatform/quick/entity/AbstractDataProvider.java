package com.zalrevio.mobileplatform.quick.entity;

/**
 * Items of a draggable grid, in display order, with single-step undo of a removal.
 */
public abstract class AbstractDataProvider {

    public static abstract class Data {
        public abstract int getViewType();

        public abstract boolean isSectionHeader();

        public abstract boolean isPinned();

        public abstract void setPinned(boolean pinned);
    }

    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract void removeItem(int position);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void swapItem(int fromPosition, int toPosition);

    /**
     * Returns the position the item went back to, or -1 when there is nothing to undo.
     */
    public abstract int undoLastRemoval();
}
