/*
 * Holds one goods SKU line of a sales return, filled from JSON by Gson through the SerializedName
 * keys and passed between Android components as a Parcelable. The secondary constructor rebuilds
 * an instance by reading fields in exactly the order writeToParcel writes them, so the two lists
 * must stay aligned. Every field is nullable and defaults to null, which lets Gson leave missing
 * keys empty and lets null survive a parcel round trip.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Only selesreturnQty is a var, so it is the one value callers can change after creation. Its JSON
 * key is spelled "selesreturnQty" and must match the server key as written. Quantities arrive in
 * mixed forms: selesreturnQty and storageQty are Int, while saleQty is a String.
 */
data class SalesReturnDetailGoodsSku(
    @SerializedName("createUserId")
    val createUserId: String? = null,
    @SerializedName("salesreturnDetailNo")
    val salesreturnDetailNo: String? = null,
    @SerializedName("blank2")
    val blank2: String? = null,
    @SerializedName("blank3")
    val blank3: String? = null,
    @SerializedName("blank1")
    val blank1: String? = null,
    @SerializedName("discountPrice")
    val discountPrice: String? = null,
    @SerializedName("discount")
    val discount: String? = null,
    @SerializedName("skuPrice")
    val skuPrice: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("isDiscount")
    val isDiscount: String? = null,
    @SerializedName("salesreturnNo")
    val salesreturnNo: String? = null,
    @SerializedName("salesreturnCode")
    val salesreturnCode: String? = null,
    @SerializedName("salesreturndetailDealmoney")
    val salesreturndetailDealmoney: String? = null,
    @SerializedName("orderdetailCode")
    val orderdetailCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("salesreturndetailCode")
    val salesreturndetailCode: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("selesreturnQty")
    var selesreturnQty: Int? = null,
    @SerializedName("salesreturndetailSaleStatus")
    val salesreturndetailSaleStatus: String? = null,
    @SerializedName("orderNo")
    val orderNo: String? = null,
    @SerializedName("updateUserId")
    val updateUserId: String? = null,
    @SerializedName("propids")
    val propids: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("salesreturndetailType")
    val salesreturndetailType: String? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("storageQty")
    val storageQty: Int? = null,
    @SerializedName("salesreturndetailDiscountmoney")
    val salesreturndetailDiscountmoney: String? = null,
    @SerializedName("orderDetailNo")
    val orderDetailNo: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("salesreturndetailMoney")
    val salesreturndetailMoney: String? = null,
    @SerializedName("skuOrderSaleprice")
    val skuOrderSaleprice: String? = null,
    @SerializedName("propstring")
    val propstring: String? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: String? = null,
    @SerializedName("orderCode")
    val orderCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("saleQty")
    val saleQty: String? = null,
    @SerializedName("isDel")
    val isDel: String? = null
) : Parcelable {
    // Reads positionally, so the order of these reads is the only thing tying each value to its
    // field. The 18th and 28th reads use readValue because those slots hold the Int fields.
    // readValue returns an untyped object, and the cast with as? yields null when a null was
    // written. A single read added, dropped or moved here, without the same change in
    // writeToParcel, shifts every later field.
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    // Writes all fields in constructor order, which the Parcel constructor depends on when it
    // reads them back. The flags argument is not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(salesreturnDetailNo)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(blank1)
        parcel.writeString(discountPrice)
        parcel.writeString(discount)
        parcel.writeString(skuPrice)
        parcel.writeString(createUserName)
        parcel.writeString(isDiscount)
        parcel.writeString(salesreturnNo)
        parcel.writeString(salesreturnCode)
        parcel.writeString(salesreturndetailDealmoney)
        parcel.writeString(orderdetailCode)
        parcel.writeString(id)
        parcel.writeString(salesreturndetailCode)
        parcel.writeString(goodsSkuCode)
        // writeValue is used rather than writeInt because writeInt takes a non-null Int and could
        // not carry null. writeValue writes a type tag with the value, which readValue in the
        // constructor needs. For example, a null selesreturnQty is written as a null tag and read
        // back as null instead of 0.
        parcel.writeValue(selesreturnQty)
        parcel.writeString(salesreturndetailSaleStatus)
        parcel.writeString(orderNo)
        parcel.writeString(updateUserId)
        parcel.writeString(propids)
        parcel.writeString(updateUserName)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(salesreturndetailType)
        parcel.writeString(commonSort)
        parcel.writeValue(storageQty)
        parcel.writeString(salesreturndetailDiscountmoney)
        parcel.writeString(orderDetailNo)
        parcel.writeString(createTime)
        parcel.writeString(salesreturndetailMoney)
        parcel.writeString(skuOrderSaleprice)
        parcel.writeString(propstring)
        parcel.writeString(tenantId)
        parcel.writeString(commonStatus)
        parcel.writeString(orderCode)
        parcel.writeString(goodsCode)
        parcel.writeString(saleQty)
        parcel.writeString(isDel)
    }

    // Returns 0 because none of the fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android locates the creator through a static field named CREATOR, and naming the companion
    // object CREATOR in Kotlin produces that field.
    companion object CREATOR : Parcelable.Creator<SalesReturnDetailGoodsSku> {
        /**
         * Hands the whole read to the Parcel constructor, so the field order lives in that one
         * place.
         */
        override fun createFromParcel(parcel: Parcel): SalesReturnDetailGoodsSku {
            return SalesReturnDetailGoodsSku(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, which the framework fills
         * as it unparcels each element.
         */
        override fun newArray(size: Int): Array<SalesReturnDetailGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
