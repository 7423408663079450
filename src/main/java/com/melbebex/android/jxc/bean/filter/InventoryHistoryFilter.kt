/*
 * Carries the filter for an inventory history list as a Parcelable, so it can pass between Android
 * components. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.melbebex.android.jxc.bean.filter

import android.os.Parcel
import android.os.Parcelable

/**
 * 库存记录列表过滤条件实体类
 *
 */
data class InventoryHistoryFilter(
        var userId: String? = "",
        var userName: String? = "",
        // 搜索关键字
        val keyWords: String? = "",
        // 开始时间
        val startDate: String? = "",
        // 结束时间
        val endDate: String? = "",
        val position: Int = -1
) : Parcelable {
    /**
     * Reads back in the exact order writeToParcel writes: five strings, then position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(keyWords)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeInt(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the companion the Android framework looks up to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InventoryHistoryFilter> {
        override fun createFromParcel(parcel: Parcel): InventoryHistoryFilter {
            return InventoryHistoryFilter(parcel)
        }

        override fun newArray(size: Int): Array<InventoryHistoryFilter?> {
            return arrayOfNulls(size)
        }
    }
}
