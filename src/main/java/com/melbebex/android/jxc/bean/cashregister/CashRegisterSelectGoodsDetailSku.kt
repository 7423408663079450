/*
 * Holds one SKU row of a goods detail chosen at the cash register, filled from JSON by Gson
 * through the serialized names and passed between Android components as a Parcelable. The
 * secondary constructor and writeToParcel must handle the fourteen fields in the same order and
 * with matching types, or every later field is misread. CREATOR rebuilds instances through that
 * constructor. The two selection counters, the prop list and costprice are mutable, so callers can
 * change them after parsing.
 */
package com.melbebex.android.jxc.bean.cashregister

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.android.jxc.bean.home.params.PropidsItem

import com.google.gson.annotations.SerializedName

/**
 * 收银机选择商品详情-规格列表
 */


data class CashRegisterSelectGoodsDetailSku(

    @field:SerializedName("storageQty")
    val storageQty: Int? = null,

    @field:SerializedName("propids")
    val propids: String? = null,

    @field:SerializedName("propstring")
    val propstring: String? = null,

    @field:SerializedName("skuStock")
    val skuStock: Int? = null,

    @field:SerializedName("articlenumber")
    val articlenumber: String? = null,

    @field:SerializedName("costprice")
    var costprice: Double? = null,

    @field:SerializedName("goodsCode")
    val goodsCode: String? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("barcode")
    val barcode: String? = null,

    @field:SerializedName("goodsSkuName")
    val goodsSkuName: String? = null,

    @field:SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,

    var customSelectNum: Int = 0,
    var customSelectTempNum: Int = 0,
    var customPropList: MutableList<PropidsItem>? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. readValue with an as? cast
     * keeps a null Int or Double as null, the two counters come back as plain ints, and the prop
     * list is rebuilt with PropidsItem.CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(PropidsItem.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the nullable numbers so that a missing value survives the round
        // trip.
        parcel.writeValue(storageQty)
        parcel.writeString(propids)
        parcel.writeString(propstring)
        parcel.writeValue(skuStock)
        parcel.writeString(articlenumber)
        parcel.writeValue(costprice)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeString(barcode)
        parcel.writeString(goodsSkuName)
        parcel.writeString(goodsSkuCode)
        parcel.writeInt(customSelectNum)
        parcel.writeInt(customSelectTempNum)
        // A null list is written as a marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(customPropList)
    }

    /**
     * No file descriptors are written, so the content flags stay 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CashRegisterSelectGoodsDetailSku> {
        override fun createFromParcel(parcel: Parcel): CashRegisterSelectGoodsDetailSku {
            return CashRegisterSelectGoodsDetailSku(parcel)
        }

        override fun newArray(size: Int): Array<CashRegisterSelectGoodsDetailSku?> {
            return arrayOfNulls(size)
        }
    }
}
