/*
 * Describes one print template record as Gson decodes it and as it travels inside PrintModelBean's
 * parcel: its label size and type, default and deletion flags, and audit fields. writeToParcel
 * writes all fifteen properties in declaration order, and the parcel constructor reads them back
 * in that same order, so the two lists must change together. The Int properties use writeValue and
 * readValue, which keeps null apart from 0.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PrintTemplateListItem(

        @SerializedName("printConfig")
        var printConfig: String? = null,

        @SerializedName("printType")
        val printType: Int? = null,

        @SerializedName("updateUser")
        val updateUser: String? = null,

        @SerializedName("remark")
        val remark: String? = null,

        @SerializedName("updateTime")
        val updateTime: String? = null,

        @SerializedName("version")
        val version: String? = null,

        @SerializedName("labelWide")
        var labelWide: Int? = null,

        @SerializedName("isDefault")
        val isDefault: Int? = null,

        @SerializedName("createTime")
        val createTime: String? = null,

        @SerializedName("labelDefType")
        var labelDefType: Int? = null,

        @SerializedName("labelHigh")
        var labelHigh: Int? = null,

        @SerializedName("tenantId")
        val tenantId: String? = null,

        @SerializedName("createUser")
        val createUser: String? = null,

        @SerializedName("id")
        val id: String? = null,

        @SerializedName("isDel")
        val isDel: Int? = null) : Parcelable {
    /**
     * Each read lines up with the write at the same position: for example, the seventh value is
     * labelWide, and the tenth and eleventh are labelDefType and labelHigh, because isDefault and
     * createTime sit between them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    /**
     * This order sets the parcel layout, so adding a property needs a write here and a read at the
     * same position in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(printConfig)
        parcel.writeValue(printType)
        parcel.writeString(updateUser)
        parcel.writeString(remark)
        parcel.writeString(updateTime)
        parcel.writeString(version)
        parcel.writeValue(labelWide)
        parcel.writeValue(isDefault)
        parcel.writeString(createTime)
        parcel.writeValue(labelDefType)
        parcel.writeValue(labelHigh)
        parcel.writeString(tenantId)
        parcel.writeString(createUser)
        parcel.writeString(id)
        parcel.writeValue(isDel)
    }

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This companion lets PrintModelBean pass the class name to createTypedArrayList as the
     * creator; newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<PrintTemplateListItem> {
        override fun createFromParcel(parcel: Parcel): PrintTemplateListItem {
            return PrintTemplateListItem(parcel)
        }

        override fun newArray(size: Int): Array<PrintTemplateListItem?> {
            return arrayOfNulls(size)
        }
    }
}
