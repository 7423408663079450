/*
 * Holds the goods filter criteria as nullable fields so they can pass between Android components
 * in a Parcel. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order. Nine strings come first, then categoryType, which is written as a boxed value so that
 * null survives the round trip. CREATOR is the static hook Android uses to rebuild instances.
 */
package com.melbebex.jxcapp.jxc.bean

import android.os.Parcel
import android.os.Parcelable

data class CommonGoodsFilter(
        var startDate: String? = null,
        var endDate: String? = null,
        var isShelf: String? = null,
        var lowestStock: String? = null,
        var highestStock: String? = null,
        var supplierId: String? = null,
        var supplierShortName: String? = null,
        var categoryCode: String? = null,
        var categoryName: String? = null,
        var categoryType: Int? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both.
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
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            with(it) {
                writeString(startDate)
                writeString(endDate)
                writeString(isShelf)
                writeString(lowestStock)
                writeString(highestStock)
                writeString(supplierId)
                writeString(supplierShortName)
                writeString(categoryCode)
                writeString(categoryName)
                // writeValue records null as well as a number. The matching readValue cast to Int?
                // then restores either one.
                writeValue(categoryType)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonGoodsFilter> = object : Parcelable.Creator<CommonGoodsFilter> {
            override fun createFromParcel(source: Parcel): CommonGoodsFilter {
                return CommonGoodsFilter(source)
            }

            override fun newArray(size: Int): Array<CommonGoodsFilter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
