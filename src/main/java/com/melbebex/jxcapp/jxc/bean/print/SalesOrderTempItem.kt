/*
 * Describes one entry of a print template: its content text, a QR code description, and integer
 * codes for its property type, content type, font, line limit, print flag and name-or-number
 * choice, all nullable. SalesOrderTemp carries a list of these in printArr and parcels them
 * through this class's CREATOR. The parcel constructor and writeToParcel must keep one order: two
 * strings, then six boxed Ints.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import e.g.b.q.SerializedName

data class SalesOrderTempItem(
    @SerializedName("printContent") var printContent: String? = null,
    @SerializedName("qrCodeDesc") var qrCodeDesc: String? = null,
    @SerializedName("printPropType") val printPropType: Int? = null,
    @SerializedName("printContentType") var printContentType: Int? = null,
    @SerializedName("singleFont") val singleFont: Int? = null,
    @SerializedName("maxLines") val maxLines: Int? = null,
    @SerializedName("isPrint") var isPrint: Int? = null,
    @SerializedName("isNameOrNum") var isNameOrNum: Int? = null
) : Parcelable {
    /**
     * Each Int goes through readValue, which keeps nulls because writeValue stores a type marker
     * before the value, so an unset maxLines stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    /**
     * A new field must be written in the same slot here as it is read in the parcel constructor;
     * otherwise every later field shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(printContent)
        parcel.writeString(qrCodeDesc)
        parcel.writeValue(printPropType)
        parcel.writeValue(printContentType)
        parcel.writeValue(singleFont)
        parcel.writeValue(maxLines)
        parcel.writeValue(isPrint)
        parcel.writeValue(isNameOrNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * SalesOrderTemp passes this object to createTypedArrayList, so it must stay a
     * Parcelable.Creator for this type.
     */
    companion object CREATOR : Parcelable.Creator<SalesOrderTempItem> {
        override fun createFromParcel(parcel: Parcel): SalesOrderTempItem {
            return SalesOrderTempItem(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderTempItem?> {
            return arrayOfNulls(size)
        }
    }
}
