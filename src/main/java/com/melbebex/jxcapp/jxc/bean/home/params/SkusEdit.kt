/*
 * Same shape as Skus but for editing an existing SKU: stock is dropped and goodsSkuCode added, and
 * the five fields are Gson-mapped and parcelled in a fixed order.
 */
package com.melbebex.jxcapp.jxc.bean.home.params

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SkusEdit(@SerializedName("propids") var propids : List<PropidsItem>? = null,
                @SerializedName("propstring") var propstring :String? = null,
                @SerializedName("articlenumber") var articlenumber :String? = null,
                @SerializedName("barcode") var barcode :String? = null,
                @SerializedName("goodsSkuCode") var goodsSkuCode : String? = null)
    :Parcelable {
    /**
     * Reads propids, then propstring, articlenumber, barcode and goodsSkuCode, matching
     * writeToParcel; readString returns null where a null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PropidsItem.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(propids)
        parcel.writeString(propstring)
        parcel.writeString(articlenumber)
        parcel.writeString(barcode)
        parcel.writeString(goodsSkuCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild SkusEdit from a parcel, while PropidsItem's CREATOR rebuilds each list
     * entry.
     */
    companion object CREATOR : Parcelable.Creator<SkusEdit> {
        override fun createFromParcel(parcel: Parcel): SkusEdit {
            return SkusEdit(parcel)
        }

        override fun newArray(size: Int): Array<SkusEdit?> {
            return arrayOfNulls(size)
        }
    }
}
