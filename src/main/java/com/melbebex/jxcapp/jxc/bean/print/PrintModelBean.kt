/*
 * Holds the print settings data (store details, a scheme number and a list of templates) as Gson
 * maps it from JSON, and carries it between Android components as a Parcelable. The parcel
 * constructor reads fields in the same order that writeToParcel writes them, and each template is
 * parcelled by PrintTemplateListItem's own code.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PrintModelBean(

        @SerializedName("address")
        var address: String? = null,

        @SerializedName("tenantName")
        var tenantName: String? = null,

        @SerializedName("storeName")
        var storeName: String? = null,

        @SerializedName("logoUrl")
        var logoUrl: String? = null,

        @SerializedName("printScheme")
        val printScheme: Int? = null,

        @SerializedName("printTemplateList")
        val printTemplateList: List<PrintTemplateListItem>? = null) : Parcelable {
    /**
     * Each read must match writeToParcel's order one for one, or a value would land silently in
     * the wrong field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.createTypedArrayList(PrintTemplateListItem)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(tenantName)
        parcel.writeString(storeName)
        parcel.writeString(logoUrl)
        // writeValue keeps null apart from 0, which is why the constructor reads it back with
        // readValue and a safe cast.
        parcel.writeValue(printScheme)
        parcel.writeTypedList(printTemplateList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework finds it when unparceling; createFromParcel hands off to the
     * parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PrintModelBean> {
        override fun createFromParcel(parcel: Parcel): PrintModelBean {
            return PrintModelBean(parcel)
        }

        override fun newArray(size: Int): Array<PrintModelBean?> {
            return arrayOfNulls(size)
        }
    }
}
