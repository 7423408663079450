/*
 * Holds one goods picture record that Gson fills from JSON, and makes it Parcelable so it can be
 * passed between Android components. writeToParcel writes all twenty-one properties in declaration
 * order. The secondary constructor reads them back in that same order, and CREATOR calls it to
 * rebuild an instance. The two Int properties go through writeValue and readValue so that a null
 * survives the round trip.
 */
package com.melbebex.android.jxc.bean.home

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 商品图片
 */
data class GoodsPicture(
        @SerializedName("createUserId")
        val createUserId: String? = null,
        @SerializedName("blank2")
        val blank2: String? = null,
        @SerializedName("blank3")
        val blank3: String? = null,
        @SerializedName("picType")
        val picType: String? = null,
        @SerializedName("updateUserId")
        val updateUserId: String? = null,
        @SerializedName("isMain")
        val isMain: String? = null,
        @SerializedName("blank1")
        val blank1: String? = null,
        @SerializedName("updateUserName")
        val updateUserName: String? = null,
        @SerializedName("createUserName")
        val createUserName: String? = null,
        @SerializedName("updateTime")
        val updateTime: String? = null,
        @SerializedName("storeId")
        val storeId: String? = null,
        @SerializedName("picCode")
        val picCode: String? = null,
        @SerializedName("commonSort")
        val commonSort: String? = null,
        @SerializedName("picUrl")
        var picUrl: String? = null,
        @SerializedName("createTime")
        val createTime: String? = null,
        @SerializedName("tenantId")
        val tenantId: String? = null,
        @SerializedName("commonStatus")
        val commonStatus: Int? = null,
        @SerializedName("goodsCode")
        val goodsCode: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("isDel")
        val isDel: Int? = null,
        var nativeImageUrl: String? = null
) : Parcelable {

    // Reads by position, so each read must match the write order in writeToParcel. For example,
    // the 17th value is commonStatus and the 20th is isDel, and reordering either side shifts
    // every later field. The as? Int cast yields null instead of throwing when the stored value is
    // null or not an Int.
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
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
    ) {
    }

    // The order of these writes is the parcel format. A new property must be added at the same
    // position here and in the Parcel constructor. The flags argument is not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(picType)
        parcel.writeString(updateUserId)
        parcel.writeString(isMain)
        parcel.writeString(blank1)
        parcel.writeString(updateUserName)
        parcel.writeString(createUserName)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(picCode)
        parcel.writeString(commonSort)
        parcel.writeString(picUrl)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        // writeValue is used instead of writeInt so that a null commonStatus can still be told
        // apart from 0 when read back.
        parcel.writeValue(commonStatus)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeValue(isDel)
        parcel.writeString(nativeImageUrl)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The companion object is named CREATOR so that Android's Parcelable mechanism finds it as the
    // static CREATOR field.
    companion object CREATOR : Parcelable.Creator<GoodsPicture> {
        override fun createFromParcel(parcel: Parcel): GoodsPicture {
            return GoodsPicture(parcel)
        }

        /**
         * Returns an all-null array of the requested size, which the Parcel array-reading code
         * then fills.
         */
        override fun newArray(size: Int): Array<GoodsPicture?> {
            return arrayOfNulls(size)
        }
    }
}
