/*
 * Holds one goods picture record as Gson maps it from JSON, and lets it pass between Android
 * components as a Parcelable. Every constructor parameter is nullable and defaults to null, so
 * missing JSON keys stay null. writeToParcel flattens the 21 properties in declaration order, and
 * the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that same
 * order, so the two lists must change together.
 */
package com.melbebex.jxcapp.jxc.bean.home

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GoodsPicture(
    @SerializedName("createUserId") val createUserId: String?=null,//: string
    @SerializedName("blank2") val blank2: String?=null,//: string
    @SerializedName("blank3") val blank3: String?=null,//: string
    @SerializedName("picType") val picType: String?=null,//: string,图片类型
    @SerializedName("updateUserId") val updateUserId: String?=null,//: string
    @SerializedName("isMain") val isMain: String?=null,//: string,是否为商品默认显示图片
    @SerializedName("blank1") val blank1: String?=null,//: string
    @SerializedName("updateUserName") val updateUserName: String?=null,//: string,
    @SerializedName("createUserName") val createUserName: String?=null,//: string,
    @SerializedName("updateTime") val updateTime: String?=null,//: string($date),
    @SerializedName("storeId") val storeId: String?=null,//: string,
    @SerializedName("picCode") val picCode: String?=null,//: string, 图片编码
    @SerializedName("commonSort") val commonSort: String?=null,//: string, 图片排序
    @SerializedName("picUrl") var picUrl: String?=null,//: string,图片地址
    @SerializedName("createTime") val createTime: String?=null,//: string($date),创建时间
    @SerializedName("tenantId") val tenantId: String?=null,//: string, 租户ID
    @SerializedName("commonStatus") val commonStatus: Int?=null,//: integer($int32), 有效标示
    @SerializedName("goodsCode") val goodsCode: String?=null,//: string, 商品编号
    @SerializedName("id") val id: String?=null,//: string,
    @SerializedName("isDel") val isDel: Int?=null,//: integer($int32)
    var nativeImageUrl: String? = null
): Parcelable{

    // Reads values by position: the 17th and 20th reads use readValue so a written null Int comes
    // back as null, and as? Int turns any non-Int value into null instead of throwing.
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

    // This order is the parcel layout; swapping two writeString calls would put one string into
    // the other field when read back.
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
        parcel.writeValue(commonStatus)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeValue(isDel)
        parcel.writeString(nativeImageUrl)
    }

    // Zero means none of the written values is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoodsPicture> {
        override fun createFromParcel(parcel: Parcel): GoodsPicture {
            return GoodsPicture(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<GoodsPicture?> {
            return arrayOfNulls(size)
        }
    }
}
