/*
 * Holds one sales return order as Gson parses it from JSON and as Android components pass it to
 * each other as a Parcelable. Gson fills each field by its serialized name. The Parcel constructor
 * and writeToParcel copy the same fields in one fixed order, so CREATOR.createFromParcel can
 * rebuild an instance that writeToParcel wrote. Nested cashier, salesmen and goods objects travel
 * through their own Parcelable implementations.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor and JSON
 * keys that are missing stay null. The var fields can be reassigned after parsing.
 */
data class SalesReturnOrderDetail(
        //帐号名称
        @SerializedName("accountName")
        var accountName: String? = null,
        //修改者名称
        @SerializedName("updateUserName")
        val updateUserName: String? = null,
        //渠道
        @SerializedName("channel")
        val channel: Int? = null,
        //修改者id
        @SerializedName("updateUser")
        val updateUser: String? = null,
        //创建者名称
        @SerializedName("createUserName")
        val createUserName: String? = null,
        //收银员名称
        @SerializedName("cashierName")
        val cashierName: String? = null,
        //备注
        @SerializedName("remark")
        var remark: String? = null,
        //修改时间
        @SerializedName("updateTime")
        val updateTime: String? = null,
        //店铺id
        @SerializedName("storeId")
        val storeId: String? = null,
        //版本
        @SerializedName("version")
        val version: String? = null,
        //原始单据id
        @SerializedName("orderOriginId")
        val orderOriginId: String? = null,
        //实收金额
        @SerializedName("orderTransactionMoney")
        var orderTransactionMoney: Double? = null,
        //帐号id
        @SerializedName("accountId")
        val accountId: String? = null,
        //创建时间
        @SerializedName("createTime")
        var createTime: String? = null,
        //商品总数
        @SerializedName("orderSkuQty")
        var orderSkuQty: Int? = null,
        //商品spu总数
        @SerializedName("orderSpuQty")
        val orderSpuQty: Int? = null,
        //租户id
        @SerializedName("tenantId")
        val tenantId: String? = null,
        //交易类型id
        @SerializedName("transTypeId")
        val transTypeId: String? = null,
        //创建人
        @SerializedName("createUser")
        val createUser: String? = null,
        //订单编号
        @SerializedName("orderCode")
        var orderCode: String? = null,
        //原始订单code
        @SerializedName("orderOriginCode")
        val orderOriginCode: String? = null,
        //店铺名称
        @SerializedName("storeName")
        val storeName: String? = null,
        //订单id
        @SerializedName("id")
        val id: String? = null,
        //是否删除
        @SerializedName("isDel")
        val isDel: Int? = null,
        //状态
        @SerializedName("status")
        val status: Int? = null,
        //退款收款人
        @SerializedName("cashier")
        var cashier: Cashier? = null,
        //关联销售员
        @SerializedName("salesmenInfos")
        var salesmenInfos: List<SalesmenInfosItem>? = null,
        //商品列表
        @SerializedName("purchaseOrderViewGoodsVO")
        var purchaseOrderViewGoodsVO: List<SalesReturnOrderGoods>? = null,
        //制单信息
        @SerializedName("createUserInfo")
        var createUserInfo: Cashier? = null,
        @SerializedName("memberId")
        val memberId: String? = null, @SerializedName("nickName") val nickName: String? = null,
        @SerializedName("phone") val phone: String? = null) : Parcelable {
    // The reads must match writeToParcel one to one in type and order, because a read at the wrong
    // position shifts every later field. Nullable numbers use readValue with a safe cast, so a
    // null that was written comes back as null and not as zero.
    constructor(parcel: Parcel) : this(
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
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readParcelable(Cashier::class.java.classLoader),
            parcel.createTypedArrayList(SalesmenInfosItem.CREATOR),
            parcel.createTypedArrayList(SalesReturnOrderGoods.CREATOR),
            parcel.readParcelable(Cashier::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeString(updateUserName)
        // writeValue is used here instead of writeInt so that a null channel stays null. It writes
        // a type tag before the value.
        parcel.writeValue(channel)
        parcel.writeString(updateUser)
        parcel.writeString(createUserName)
        parcel.writeString(cashierName)
        parcel.writeString(remark)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeString(orderOriginId)
        // The amount is written as a boxed Double in the same way and is read back by readValue.
        parcel.writeValue(orderTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeString(tenantId)
        parcel.writeString(transTypeId)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeString(orderOriginCode)
        parcel.writeString(storeName)
        parcel.writeString(id)
        parcel.writeValue(isDel)
        parcel.writeValue(status)
        // writeParcelable writes the class name before the object, and readParcelable uses the
        // Cashier class loader to rebuild it. A null cashier is written as a null marker.
        parcel.writeParcelable(cashier, flags)
        // writeTypedList writes a count and then each item, without class names. The read side
        // therefore needs the element CREATOR in createTypedArrayList. A null list is written as a
        // count of -1 and comes back as null.
        parcel.writeTypedList(salesmenInfos)
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeParcelable(createUserInfo, flags)
        // These three strings end the stream. Any new field must be appended at the same position
        // here and in the Parcel constructor.
        parcel.writeString(memberId)
        parcel.writeString(nickName)
        parcel.writeString(phone)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The companion object is named CREATOR because Parcelable requires a static CREATOR field,
    // which the framework and typed-list readers look up.
    companion object CREATOR : Parcelable.Creator<SalesReturnOrderDetail> {
        override fun createFromParcel(parcel: Parcel): SalesReturnOrderDetail {
            return SalesReturnOrderDetail(parcel)
        }

        /**
         * The array starts filled with nulls, and the caller fills its entries as it reads them.
         */
        override fun newArray(size: Int): Array<SalesReturnOrderDetail?> {
            return arrayOfNulls(size)
        }
    }

}
