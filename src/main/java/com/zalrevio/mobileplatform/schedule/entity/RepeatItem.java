/*
 * Holds one repeat option: a string resource id for its label, a RepeatType value and a
 * MenuItemType row kind. It can be passed through a Parcel. The default constructor gives a NORMAL
 * row for "no repeat".
 */
package com.zalrevio.mobileplatform.schedule.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.weizhushou.R;

public class RepeatItem implements Parcelable {
    /**
     * This is an int resource id, not text, so it must be resolved through a Context before
     * display.
     */
    public int label = R.string.sc_repeat_none;
    public int repeatType = RepeatType.NONE.value();
    public int viewType = MenuItemType.NORMAL.value();

    public RepeatItem() {
    }

    public RepeatItem(int label, int repeatType, int viewType) {
        this.label = label;
        this.repeatType = repeatType;
        this.viewType = viewType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(label);
        dest.writeInt(repeatType);
        dest.writeInt(viewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read back in the order writeToParcel wrote them: label, repeatType, viewType.
     */
    public static Creator<RepeatItem> CREATOR = new Creator<RepeatItem>() {

        @Override
        public RepeatItem createFromParcel(Parcel source) {
            RepeatItem repeatItem = new RepeatItem();
            repeatItem.label = source.readInt();
            repeatItem.repeatType = source.readInt();
            repeatItem.viewType = source.readInt();
            return repeatItem;
        }

        @Override
        public RepeatItem[] newArray(int size) {
            return new RepeatItem[size];
        }
    };
}
