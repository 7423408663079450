/*
 * Holds store details and a list of print templates, read from JSON by key and passed between
 * Android components as a Parcelable. The secondary constructor rebuilds an instance by reading
 * fields in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both places together.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PrintModelBean(
    @field:SerializedName("address")
    var address: String? = null,
    @field:SerializedName("tenantName")
    var tenantName: String? = null,
    @field:SerializedName("storeName")
    var storeName: String? = null,
    @field:SerializedName("logoUrl")
    var logoUrl: String? = null,
    @field:SerializedName("printScheme")
    val printScheme: Int? = null,
    @field:SerializedName("printTemplateList")
    val printTemplateList: List<PrintTemplateListItem?>? = null,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(PrintTemplateListItem)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(tenantName)
        parcel.writeString(storeName)
        parcel.writeString(logoUrl)
        // writeValue is used instead of writeInt so a null printScheme survives the round trip,
        // and readValue hands it back as null.
        parcel.writeValue(printScheme)
        parcel.writeTypedList(printTemplateList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintModelBean> {
        override fun createFromParcel(parcel: Parcel): PrintModelBean {
            return PrintModelBean(parcel)
        }

        /**
         * The returned array holds only nulls.
         */
        override fun newArray(size: Int): Array<PrintModelBean?> {
            return arrayOfNulls(size)
        }
    }


}
