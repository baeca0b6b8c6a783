/*
 * Carries a report-list query (type, page size, users, time range, key, direction, source and pull
 * way) plus the loaded ReportBean list and total count as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and copyWith builds a new instance
 * from the current values.
 */
package com.zalrevio.mobileplatform.report.entity

import android.os.Parcel
import android.os.Parcelable

class FilterBean() : Parcelable {
    /**
     * The enum-based defaults are stored as plain Ints, so values written as ordinals change if
     * those enum constants are reordered.
     */
    var type = ListType.RECEIVED.value()
    var pageSize = 20
    var users = arrayListOf<String>()
    var startTime = ""
    var endTime = ""
    var queryKey = ""
    var queryDirect = QueryDirect.BACKWARD.ordinal
    var from = FromType.LIST.ordinal
    var totalCount = 0
    var list: ArrayList<ReportBean>? = null
    var pullWay: PullWay? = null //拉取方式

    /**
     * Reads in the exact order writeToParcel writes; from comes after list here too, not in
     * declaration order.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        pageSize = parcel.readInt()
        // Fills the users list made by the field initializer instead of assigning a new list.
        parcel.readStringList(users)
        // The !! throws on a null string, and writeToParcel only writes these non-null properties.
        startTime = parcel.readString()!!
        endTime = parcel.readString()!!
        queryKey = parcel.readString()!!
        queryDirect = parcel.readInt()
        totalCount = parcel.readInt()
        list = parcel.readArrayList(ReportBean::class.java.classLoader) as ArrayList<ReportBean>?
        from = parcel.readInt()
        pullWay = parcel.readValue(PullWay::class.java.classLoader) as PullWay?
    }

    /**
     * Shallow copy: users and list are assigned by reference, so changing either list through the
     * copy also changes this instance.
     */
    fun copyWith(): FilterBean {
        return FilterBean().also {
            it.type = type
            it.pageSize = pageSize
            it.users = users
            it.startTime = startTime
            it.endTime = endTime
            it.queryKey = queryKey
            it.queryDirect = queryDirect
            it.totalCount = totalCount
            it.list = list
            it.pullWay = pullWay
            it.from = from
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(pageSize)
        parcel.writeStringList(users)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(queryKey)
        parcel.writeInt(queryDirect)
        parcel.writeInt(totalCount)
        parcel.writeList(list as List<*>?)
        parcel.writeInt(from)
        parcel.writeValue(pullWay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterBean> {
        override fun createFromParcel(parcel: Parcel): FilterBean {
            return FilterBean(parcel)
        }

        override fun newArray(size: Int): Array<FilterBean?> {
            return arrayOfNulls(size)
        }
    }
}
