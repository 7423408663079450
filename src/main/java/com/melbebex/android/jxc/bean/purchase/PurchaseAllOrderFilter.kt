/*
 * Carries purchase-order filter criteria between Android components as a Parcelable. The secondary
 * constructor and writeToParcel must read and write the same nine strings in the same order. The
 * var fields can still be changed after the object is built.
 */
package com.melbebex.android.jxc.bean.purchase

import android.os.Parcel
import android.os.Parcelable

data class PurchaseAllOrderFilter(
        val keyWords: String? = "",
        val startDate: String? = "",
        val endDate: String? = "",
        var payTypeName: String? = "",
        var payTypeId: String? = "",
        var supplierId: String? = null,
        var supplierShortName: String? = "",
        val status: String? = "有效",
        val ifReturn: String? = "全部"
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field means changing both methods together.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * A null value is written as null and read back as null, so supplierId, which defaults to
     * null, survives the round trip unchanged.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(keyWords)
        writeString(startDate)
        writeString(endDate)
        writeString(payTypeName)
        writeString(payTypeId)
        writeString(supplierId)
        writeString(supplierShortName)
        writeString(status)
        writeString(ifReturn)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseAllOrderFilter> = object : Parcelable.Creator<PurchaseAllOrderFilter> {
            override fun createFromParcel(source: Parcel): PurchaseAllOrderFilter = PurchaseAllOrderFilter(source)
            override fun newArray(size: Int): Array<PurchaseAllOrderFilter?> = arrayOfNulls(size)
        }
    }
}
