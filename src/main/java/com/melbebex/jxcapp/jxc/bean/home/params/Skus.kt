/*
 * Describes one stock-keeping unit with its property values, article number, stock and barcode,
 * mapped by Gson and Parcelable with fields written in a fixed order that the parcel constructor
 * reads back.
 */
package com.melbebex.jxcapp.jxc.bean.home.params

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Skus(@SerializedName("propids") var propids : List<PropidsItem>? = null,
         @SerializedName("propstring") var propstring :String? = null,
         @SerializedName("articlenumber") var articlenumber :String? = null,
         @SerializedName("stock") var stock :Int? = null,
         @SerializedName("barcode") var barcode :String? = null) : Parcelable {
    /**
     * Mirrors writeToParcel's order; propids is rebuilt through PropidsItem.CREATOR, and a null
     * list written by writeTypedList comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PropidsItem.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(propids)
        parcel.writeString(propstring)
        parcel.writeString(articlenumber)
        // writeValue tags the type before the value, so a null stock survives the round trip as
        // null rather than zero.
        parcel.writeValue(stock)
        parcel.writeString(barcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Skus> {
        override fun createFromParcel(parcel: Parcel): Skus {
            return Skus(parcel)
        }

        override fun newArray(size: Int): Array<Skus?> {
            return arrayOfNulls(size)
        }
    }
}
