/*
 * Holds one goods-SKU line of a sales return as a flat record of nullable fields. Gson fills it
 * from the JSON keys named in each SerializedName annotation, and Parcelable carries it between
 * Android components. writeToParcel and the Parcel constructor form a pair, and the constructor
 * reads values back in exactly the order they were written, so each field's position is the wire
 * format. Android rebuilds instances through CREATOR, which hands off to that constructor.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so absent JSON keys stay null and callers can build partial
 * instances with named arguments. Most values, including money amounts and saleQty, are strings;
 * only selesreturnQty and storageQty are Int. selesreturnQty is the only var, so it can be changed
 * after parsing. Adding, removing or reordering a property must be mirrored in both the Parcel
 * constructor and writeToParcel.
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
    // Rebuilds an instance by reading 40 values positionally into the primary constructor, so the
    // Nth read fills the Nth parameter. The 18th and 28th reads use readValue with a safe cast
    // because writeToParcel wrote those slots with writeValue. Using readString there would
    // misread the stream and shift every later field, and the safe cast gives null when null was
    // written.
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
    )

    // Writes the fields in declaration order, matching the constructor's reads one for one; flags
    // is not consulted.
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
        // writeValue tags the value with its type, so a null Int survives the round trip and comes
        // back as null rather than a default number.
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
        // Uses the same tagged encoding as selesreturnQty; it is the 28th slot, which the
        // constructor reads with readValue.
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

    // Returns 0, declaring that the parcel holds no file descriptors for Android to track.
    override fun describeContents(): Int {
        return 0
    }

    // Named CREATOR so that Android finds it as the creator field when unparceling instances or
    // arrays of this class.
    companion object CREATOR : Parcelable.Creator<SalesReturnDetailGoodsSku> {
        override fun createFromParcel(parcel: Parcel): SalesReturnDetailGoodsSku {
            return SalesReturnDetailGoodsSku(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, which Android then fills
         * when reading a typed array.
         */
        override fun newArray(size: Int): Array<SalesReturnDetailGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
