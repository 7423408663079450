/*
 * Holds one sales order that Gson fills from JSON by the @SerializedName keys, and lets Android
 * pass it between components as a Parcelable. writeToParcel writes each of the 41 properties into
 * a Parcel in declaration order. The secondary constructor reads them back in that same order, and
 * the CREATOR companion calls it. Because of this, the write list and the read list must always
 * change together. Nullable numbers travel through writeValue and readValue so that a null value
 * survives the trip, while the nested lists and the cashier use their own Parcelable creators.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so an instance can be built with no arguments,
 * and any key missing from the JSON stays null. The var properties can still be changed after
 * parsing.
 */
data class SalesOrderDetail(
    @SerializedName("accountName")
    val accountName: String? = null,

    @SerializedName("channel")
    val channel: Int? = null,

    @SerializedName("createUserName")
    val createUserName: String? = null,

    @SerializedName("cashierName")
    val cashierName: String? = null,

    @SerializedName("remark")
    var remark: String? = null,

    @SerializedName("orderRetailMoney")
    var orderRetailMoney: Double? = null,

    @SerializedName("orderDetailTransactionMoney")
    val orderDetailTransactionMoney: Double? = null,

    @SerializedName("returnFlag")
    val returnFlag: String? = null,

    @SerializedName("transTypeId")
    val transTypeId: String? = null,

    @SerializedName("storeName")
    val storeName: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("purchaseOrderViewGoodsVO")
    var purchaseOrderViewGoodsVO: List<SalesOrderDetailGoodsList>? = null,

    @SerializedName("updateUserName")
    val updateUserName: String? = null,

    @SerializedName("updateUser")
    val updateUser: String? = null,

    @SerializedName("updateTime")
    val updateTime: String? = null,

    @SerializedName("orderPreferentialType")
    val orderPreferentialType: Int? = null,

    @SerializedName("storeId")
    val storeId: String? = null,

    @SerializedName("version")
    val version: String? = null,

    @SerializedName("orderTransactionMoney")
    var orderTransactionMoney: Double? = null,

    @SerializedName("accountId")
    val accountId: String? = null,

    @SerializedName("createTime")
    var createTime: String? = null,

    @SerializedName("orderSkuQty")
    var orderSkuQty: Int? = null,

    @SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null,

    @SerializedName("orderDiscount")
    var orderDiscount: Double? = null,

    @SerializedName("orderDiscountMoney")
    var orderDiscountMoney: Double? = null,

    @SerializedName("tenantId")
    val tenantId: String? = null,

    @SerializedName("orderEraseMoney")
    var orderEraseMoney: Double? = null,

    @SerializedName("createUser")
    val createUser: String? = null,

    @SerializedName("orderCode")
    var orderCode: String? = null,

    @SerializedName("isDel")
    val isDel: Int? = null,

    @SerializedName("status")
    val status: Int? = null,

    @SerializedName("cashier")
    var cashier: Cashier? = null,

    @SerializedName("salesmenInfos")
    var salesmenInfos: List<SalesmenInfosItem>? = null,

    @SerializedName("orderPreferentialMoney")
    var orderPreferentialMoney: Double? = null,

    @SerializedName("orderTransViewVo")
    var orderTransViewVo: List<OrderTransViewVoItem>? = null,

    @SerializedName("goodsPreferentialMoney")
    var goodsPreferentialMoney: Double? = null,

    @SerializedName("salesmen")
    val salesmen: String? = null,

    @SerializedName("memberId")
    val memberId: String? = null,

    @SerializedName("nickName")
    val nickName: String? = null,

    @SerializedName("phone")
    val phone: String? = null,

    @SerializedName("saleReturnOrderCount")
    val saleReturnOrderCount: Int? = null
) : Parcelable {
    // A Parcel has a single read cursor, so a value's position in this argument list decides which
    // property receives it, not its name. For example, the second read fills channel only because
    // writeToParcel wrote channel second. readValue returns an untyped object, and the as? cast
    // turns a null marker into null instead of throwing.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(SalesOrderDetailGoodsList),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readParcelable(Cashier::class.java.classLoader),
        parcel.createTypedArrayList(SalesmenInfosItem),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.createTypedArrayList(OrderTransViewVoItem),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    // Parcelling a new property means adding it both here and in the constructor, at the same
    // position in each. If the positions differ, every later value is read into the wrong property
    // or fails its cast.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        // writeValue stores a type tag before the value, so a null Int is written as a null marker
        // and read back as null. writeInt would need a non-null value.
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(cashierName)
        parcel.writeString(remark)
        parcel.writeValue(orderRetailMoney)
        parcel.writeValue(orderDetailTransactionMoney)
        parcel.writeString(returnFlag)
        parcel.writeString(transTypeId)
        parcel.writeString(storeName)
        parcel.writeString(id)
        // writeTypedList writes a null list as a -1 length, and createTypedArrayList turns that
        // back into null, so a missing goods list stays null and does not become an empty one.
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(orderPreferentialType)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeValue(orderTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeValue(orderDiscount)
        parcel.writeValue(orderDiscountMoney)
        parcel.writeString(tenantId)
        parcel.writeValue(orderEraseMoney)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeValue(isDel)
        parcel.writeValue(status)
        // writeParcelable records the class name before the object's contents, which lets
        // readParcelable rebuild a Cashier with that class loader. A null cashier is written as a
        // null name and read back as null.
        parcel.writeParcelable(cashier, flags)
        // Like the goods list, this list is read back with createTypedArrayList using the
        // SalesmenInfosItem creator, at this same position.
        parcel.writeTypedList(salesmenInfos)
        parcel.writeValue(orderPreferentialMoney)
        parcel.writeTypedList(orderTransViewVo)
        parcel.writeValue(goodsPreferentialMoney)
        parcel.writeString(salesmen)
        parcel.writeString(memberId)
        parcel.writeString(nickName)
        parcel.writeString(phone)
        // The final write matches the final read in the constructor, the one that fills
        // saleReturnOrderCount.
        parcel.writeValue(saleReturnOrderCount)
    }

    override fun describeContents(): Int {
        // Zero declares that the contents carry no special objects, such as file descriptors.
        return 0
    }

    // The Android Parcelable machinery looks up the object named CREATOR to rebuild instances, so
    // this companion must keep that name.
    companion object CREATOR : Parcelable.Creator<SalesOrderDetail> {
        override fun createFromParcel(parcel: Parcel): SalesOrderDetail {
            // Delegates to the Parcel constructor, which consumes the values in the order
            // writeToParcel produced them.
            return SalesOrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderDetail?> {
            // Returns an array of the requested size in which every slot is null, for the caller
            // to fill.
            return arrayOfNulls(size)
        }
    }

}
