/*
 * Holds one purchase-return order as the server sends it, so it can be moved between Android
 * components. Gson fills the fields from JSON by the key in each @SerializedName, so a property
 * name can differ from its key: supplierId is read from "supplierCode". Parcelable support is
 * split between two places. writeToParcel flattens the 28 fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The nested goods list
 * and the Cashier are parcelled by their own types.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.jxcapp.jxc.bean.sales.Cashier

import com.google.gson.annotations.SerializedName

/**
 *采购退货订单详情实体
 */
data class PurchaseReturnOrderDetail(
    /**
     * 供应商code
     */
    @SerializedName("supplierCode")
    val supplierId: String? = null,
    @SerializedName("accountName")
    var accountName: String? = null,
    /**
     * 渠道
     */
    @SerializedName("channel")
    val channel: Int? = null,
    /**
     * 创建人名字
     */
    @SerializedName("createUserName")
    val createUserName: String? = null,
    /**
     * 备注
     */
    @SerializedName("remark")
    var remark: String? = null,
    /**
     * 订单来源id
     */
    @SerializedName("orderOriginId")
    val orderOriginId: String? = null,
    /**
     * 交易类型id
     */
    @SerializedName("transTypeId")
    val transTypeId: String? = null,
    /**
     * 门店名称
     */
    @SerializedName("storeName")
    val storeName: String? = null,
    /**
     * 主键id
     */
    @SerializedName("id")
    val id: String? = null,
    /**
     * 订单商品信息项
     */
    @SerializedName("purchaseOrderViewGoodsVO")
    var purchaseOrderViewGoodsVO: List<PurchaseReturnOrderGoods>? = null,
    /**
     * 订单来源编码
     */
    @SerializedName("orderOriginCode")
    val orderOriginCode: String? = null,
    /**
     * 供应商名称
     */
    @SerializedName("supplierName")
    var supplierName: String? = null,
    /**
     * 修改人名字
     */
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    /**
     * 修改人
     */
    @SerializedName("updateUser")
    val updateUser: String? = null,
    /**
     * 修改时间
     */
    @SerializedName("updateTime")
    val updateTime: String? = null,
    /**
     * 店铺id
     */
    @SerializedName("storeId")
    val storeId: String? = null,
    /**
     * 版本
     */
    @SerializedName("version")
    val version: String? = null,
    /**
     * 订单总金额
     */
    @SerializedName("orderTransactionMoney")
    var orderTransactionMoney: Double? = null,
    @SerializedName("accountId")
    val accountId: String? = null,
    /**
     * 创建时间
     */
    @SerializedName("createTime")
    var createTime: String? = null,
    /**
     * 商品种数
     */
    @SerializedName("orderSkuQty")
    var orderSkuQty: Int? = null,
    /**
     * 商品数量
     */
    @SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null,
    /**
     * 租户id
     */
    @SerializedName("tenantId")
    val tenantId: String? = null,
    /**
     * 创建人id
     */
    @SerializedName("createUser")
    val createUser: String? = null,
    /**
     * 单据编码
     */
    @SerializedName("orderCode")
    var orderCode: String? = null,
    /**
     * 是否删除
     */
    @SerializedName("isDel")
    val isDel: Int? = null,
    /**
     * 状态
     */
    @SerializedName("status")
    val status: Int? = null,
    /**
     * 创建人信息
     */
    @SerializedName("createUserInfo")
    var createUserInfo: Cashier? = null

) : Parcelable {
    // Android finds this object through the static CREATOR field when it rebuilds the order from a
    // Parcel. A companion object named CREATOR becomes that static field.
    companion object CREATOR : Parcelable.Creator<PurchaseReturnOrderDetail> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnOrderDetail {
            // Hands the work to the Parcel constructor, so the read order is kept in one place
            // only.
            return PurchaseReturnOrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseReturnOrderDetail?> {
            // Gives the framework an empty array of the requested size, which it fills itself.
            return arrayOfNulls(size)
        }
    }

    // Reads the values by position, in exactly the order writeToParcel writes them. Adding,
    // dropping or moving a field on only one side shifts every later read onto the wrong value.
    // Nullable numbers come back through readValue with an as? cast, so a null that was written
    // stays null and does not turn into 0.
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
        parcel.createTypedArrayList(PurchaseReturnOrderGoods),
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
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readParcelable(Cashier::class.java.classLoader)
    ) {
    }

    // Each field must be written in the same position the Parcel constructor reads it from. New
    // fields go at the same spot in both places.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supplierId)
        parcel.writeString(accountName)
        // writeValue puts a type tag before the value, which lets a null Int survive the trip.
        // writeInt could not carry null.
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeString(orderOriginId)
        parcel.writeString(transTypeId)
        parcel.writeString(storeName)
        parcel.writeString(id)
        // Writes the element count, then each goods item through its own writeToParcel. A null
        // list is written as -1, and createTypedArrayList turns that back into null.
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeString(orderOriginCode)
        parcel.writeString(supplierName)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
        // The order total goes through writeValue as well, so a missing amount stays distinct from
        // 0.0.
        parcel.writeValue(orderTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeString(tenantId)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeValue(isDel)
        parcel.writeValue(status)
        // writeParcelable writes the class name ahead of the contents. That lets readParcelable
        // find Cashier with the class loader passed on the read side. A null createUserInfo is
        // written as a null marker.
        parcel.writeParcelable(createUserInfo, flags)
    }

    // Returns 0 because none of the fields hold a file descriptor.
    override fun describeContents(): Int {
        return 0
    }
}
