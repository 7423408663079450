/*
 * Holds one goods property value record that Gson maps from JSON keys, and makes it Parcelable so
 * an instance can be passed between Android components. The secondary constructor and
 * writeToParcel must agree on the order and encoding of all twenty-two fields: strings one by one,
 * the two nullable Ints through writeValue/readValue, and the two booleans as single bytes. The
 * CREATOR companion is how the Parcelable framework rebuilds instances and arrays. The unannotated
 * isSelected and cancelSelected flags default to false and true when not supplied.
 */
package com.melbebex.jxcapp.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * <pre>
 *     desc   : 商品属性:值
 * </pre>
 */
data class PropertyValue(
        @SerializedName("createUserId") val createUserId: String? = null,
        @SerializedName("blank2") val blank2: String? = null,
        @SerializedName("blank3") val blank3: String? = null,
        @SerializedName("updateUserId") val updateUserId: String? = null,
        @SerializedName("blank1") val blank1: String? = null,
        @SerializedName("propvCode") val propvCode: String? = null,
        @SerializedName("updateUserName") val updateUserName: String? = null,
        @SerializedName("propvaluegroupId") val propvaluegroupId: String? = null,
        @SerializedName("createUserName") val createUserName: String? = null,
        @SerializedName("updateTime") val updateTime: String? = null,
        @SerializedName("storeId") val storeId: String? = null,
        @SerializedName("propName") val propName: String? = null,
        @SerializedName("propCode") val propCode: String? = null,
        @SerializedName("commonSort") val commonSort: String? = null,
        @SerializedName("propvName") val propvName: String? = null,
        @SerializedName("createTime") val createTime: String? = null,
        @SerializedName("tenantId") val tenantId: String? = null,
        @SerializedName("commonStatus") val commonStatus: Int? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("isDel") val isDel: Int? = null,
        var isSelected: Boolean = false,
        var cancelSelected: Boolean = true
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * place without the other shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte())

    /**
     * Strings go through writeString, so null strings round-trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(updateUserId)
        parcel.writeString(blank1)
        parcel.writeString(propvCode)
        parcel.writeString(updateUserName)
        parcel.writeString(propvaluegroupId)
        parcel.writeString(createUserName)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(propName)
        parcel.writeString(propCode)
        parcel.writeString(commonSort)
        parcel.writeString(propvName)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        // writeValue records a type marker before the value, which lets readValue in the
        // constructor return null for a null commonStatus instead of 0.
        parcel.writeValue(commonStatus)
        parcel.writeString(id)
        parcel.writeValue(isDel)
        // Booleans are encoded as 1 or 0; reading compares against 0, so true writes 1 and 1 != 0
        // reads back as true.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (cancelSelected) 1 else 0)
    }

    /**
     * Returns 0 because the written content is only strings, boxed Ints and bytes, with no file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PropertyValue> {
        override fun createFromParcel(parcel: Parcel): PropertyValue {
            return PropertyValue(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, typed to match
         * Parcelable.Creator.
         */
        override fun newArray(size: Int): Array<PropertyValue?> {
            return arrayOfNulls(size)
        }
    }
}
