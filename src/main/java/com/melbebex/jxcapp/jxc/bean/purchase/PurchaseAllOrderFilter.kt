/*
 * Carries the purchase order list filter between Android components by writing nine nullable
 * strings into a Parcel and reading them back in the same order. The text and date fields are
 * fixed at construction, while the pay type and supplier fields are mutable so they can be changed
 * afterwards.
 */
package com.melbebex.jxcapp.jxc.bean.purchase

import android.os.Parcel
import android.os.Parcelable

data class PurchaseAllOrderFilter(
    val keyWords: String? = "",
    val startDate: String? = "",
    val endDate: String? = "",
    var payTypeName: String? = "",
    var payTypeId: String? = "",
    var supplierId:String? = null,
    var supplierShortName: String? = "",
    val status: String? = "有效",
    val ifReturn:String? = "全部"
):Parcelable{
    /**
     * Reads the strings by position, so a null that was written comes back null rather than as the
     * constructor default; this order must match writeToParcel.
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
    )

    override fun describeContents()= 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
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
        /**
         * JvmField exposes CREATOR as a static field, which Android's parceling looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseAllOrderFilter> = object : Parcelable.Creator<PurchaseAllOrderFilter> {
            override fun createFromParcel(source: Parcel): PurchaseAllOrderFilter {
                return PurchaseAllOrderFilter(source)
            }

            override fun newArray(size: Int): Array<PurchaseAllOrderFilter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
