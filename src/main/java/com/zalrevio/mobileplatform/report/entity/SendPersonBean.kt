/*
 * Carries one report recipient, a person or a department, through an Android Parcel. The string
 * fields are non-null Kotlin strings that default to empty, and a null read back from a parcel
 * also becomes empty. writeToParcel and the Parcel constructor must keep the same order: flag,
 * avatar, name, dept_id, user_id.
 */
package com.zalrevio.mobileplatform.report.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 日报发送对象：人员（user_id）或部门（dept_id）
 */
class SendPersonBean(
        var is_person: Boolean = false,
        var avatar: String = "",
        var name: String = "",
        var dept_id: String = "",
        var user_id: String = ""
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; a change to one needs the same change to the
     * other.
     */
    constructor(source: Parcel) : this(
            source.readInt() == 1,
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The boolean is written as 1 or 0, and the reader takes only 1 as true.
        writeInt(if (is_person) 1 else 0)
        writeString(avatar)
        writeString(name)
        writeString(dept_id)
        writeString(user_id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SendPersonBean> = object : Parcelable.Creator<SendPersonBean> {
            override fun createFromParcel(source: Parcel): SendPersonBean = SendPersonBean(source)
            override fun newArray(size: Int): Array<SendPersonBean?> = arrayOfNulls(size)
        }
    }
}
