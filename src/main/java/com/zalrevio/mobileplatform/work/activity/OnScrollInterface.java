/*
 * Callbacks reporting bottom visibility, the visible item range with child count, and new-message
 * visibility.
 */
package com.zalrevio.mobileplatform.work.activity;

public interface OnScrollInterface {
    void onBottomVisible(final boolean bBottom);

    void onPositionVisible(final int first, final int last, final int childCount);

    void onNewMsgVisible(final boolean bVisible);
}
