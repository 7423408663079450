/*
 * Describes one printable element of the template: its content, QR code text, type codes, font,
 * line limit and print and name flags, mapped from JSON by Gson. Instances travel inside
 * SalesOrderTemp's printArr. writeTypedList calls writeToParcel here, and createTypedArrayList
 * rebuilds each item through CREATOR.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SalesOrderTempItem(
    @SerializedName("printContent")
    var printContent: String? = null,
    @SerializedName("qrCodeDesc")
    var qrCodeDesc: String? = null,
    @SerializedName("printPropType")
    val printPropType: Int? = null,
    @SerializedName("printContentType")
    var printContentType: Int? = null,
    @SerializedName("singleFont")
    val singleFont: Int? = null,
    @SerializedName("maxLines")
    val maxLines: Int? = null,
    @SerializedName("isPrint")
    var isPrint: Int? = null,
    @SerializedName("isNameOrNum")
    var isNameOrNum: Int? = null
) : Parcelable {
    /**
     * Reads two strings and then six Ints in the exact order that writeToParcel writes them. All
     * six Ints share one type, so if two writes were swapped the fields would be mixed up silently
     * rather than fail.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    /**
     * writeValue writes a type tag before each Int, so a null Int comes back as null instead of 0.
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

    companion object CREATOR : Parcelable.Creator<SalesOrderTempItem> {
        override fun createFromParcel(parcel: Parcel): SalesOrderTempItem {
            return SalesOrderTempItem(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderTempItem?> {
            return arrayOfNulls(size)
        }
    }
}
