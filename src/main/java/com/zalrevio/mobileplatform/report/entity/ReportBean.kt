/*
 * Holds one daily report with its author, recipients, times, content and flags, and is Parcelable
 * so it can travel in FilterBean.list or alone. The Parcel constructor reads the fields in the
 * order writeToParcel writes them, so adding or moving a property means changing both together.
 */
package com.zalrevio.mobileplatform.report.entity

import android.os.Parcel
import android.os.Parcelable

data class ReportBean(
        var reportId: Int = 0,//日报ID
        var userId: String = "",//创建人
        var send_person: ArrayList<SendPersonBean> = ArrayList(),//发送对象
        var wzsUserId: String = "",//用户ID
        var avatar: String = "",//用户头像
        var name: String = "",//用户名
        var reportTime: String = "",//日报时间
        var sendTime: String = "",//发送时间
        var content: String = "",//日报内容
        var isWrite: Int = 0,//是否写日报
        var isSend: Int = 0,//日报是否发出
        var queryKey: String = "",//查询key
        var showWriteTip: Int = 0,//是否显示写日报
        var images: String = ""//日报上图片
) : Parcelable {
    /**
     * Arguments are positional, so their order must match both the property list and
     * writeToParcel; a null string or recipient list becomes an empty default.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString().let { it ?: "" },
            source.createTypedArrayList(SendPersonBean.CREATOR).let { it ?: ArrayList() },
            source.readString().let { it ?: "" },
            source.readString().let { it ?: "" },
            source.readString().let { it ?: "" },
            source.readString().let { it ?: "" },
            source.readString().let { it ?: "" },
            source.readString().let { it ?: "" },
            source.readInt(),
            source.readInt(),
            source.readString().let { it ?: "" },
            source.readInt(),
            source.readString().let { it ?: ""}
    )

    override fun describeContents() = 0

    /**
     * with(dest) yields the Unit of the last write, which fits the writeToParcel return type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(reportId)
        writeString(userId)
        writeTypedList(send_person)
        writeString(wzsUserId)
        writeString(avatar)
        writeString(name)
        writeString(reportTime)
        writeString(sendTime)
        writeString(content)
        writeInt(isWrite)
        writeInt(isSend)
        writeString(queryKey)
        writeInt(showWriteTip)
        writeString(images)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportBean> = object : Parcelable.Creator<ReportBean> {
            override fun createFromParcel(source: Parcel): ReportBean = ReportBean(source)
            override fun newArray(size: Int): Array<ReportBean?> = arrayOfNulls(size)
        }
    }
}
