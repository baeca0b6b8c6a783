/*
 * Holds one reminder option: a NoticeType value and a MenuItemType row kind. Parcelable lets it
 * travel in an Intent or Bundle. writeToParcel writes noticeType then viewType, and CREATOR reads
 * them back in the same order, so both sides must change together.
 */
package com.zalrevio.mobileplatform.schedule.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeItem implements Parcelable {
    public NoticeItem() {
    }

    public NoticeItem(int noticeType, int viewType) {
        this.noticeType = noticeType;
        this.viewType = viewType;
    }

    public int noticeType = NoticeType.NONE.value();
    public int viewType = MenuItemType.NORMAL.value();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noticeType);
        dest.writeInt(viewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A mismatch in read order would silently swap the two ints, because both are plain ints.
     */
    public static Creator<NoticeItem> CREATOR = new Creator<NoticeItem>() {
        @Override
        public NoticeItem createFromParcel(Parcel source) {
            NoticeItem noticeItem = new NoticeItem();
            noticeItem.noticeType = source.readInt();
            noticeItem.viewType = source.readInt();
            return noticeItem;
        }

        @Override
        public NoticeItem[] newArray(int size) {
            return new NoticeItem[size];
        }
    };
}
