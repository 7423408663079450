/*
 * Holds one purchase order's details as Gson reads them from JSON, matching each property to the
 * key in its SerializedName annotation. The goods lines come in as a nested list of
 * PurchaseOrderDetail, and the creator comes in as a Cashier. The class is also Parcelable, so
 * Android can pass it between components. writeToParcel writes the properties in a fixed order,
 * and the Parcel constructor reads them back in that same order through the CREATOR companion.
 */
package com.melbebex.android.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.android.jxc.bean.sales.Cashier

import com.google.gson.annotations.SerializedName

/**
 * 采购订单详情
 */
data class PurchaseOrderDetailInfo(
    /**
     * 供应商ID
     */
    @field:SerializedName("supplierId")
    val supplierId: String? = null,

    /**
     * 账户名称
     */
    @field:SerializedName("accountName")
    var accountName: String? = null,

    /**
     * 渠道
     */
    @field:SerializedName("channel")
    val channel: Int? = null,

    /**
     * 创建人姓名
     */
    @field:SerializedName("createUserName")
    val createUserName: String? = null,

    /**
     * 备注
     */
    @field:SerializedName("remark")
    var remark: String? = null,

    @field:SerializedName("transTypeId")
    val transTypeId: String? = null,

    /**
     * 店铺名称
     */
    @field:SerializedName("storeName")
    val storeName: String? = null,

    /**
     * 采购订单ID
     */
    @field:SerializedName("id")
    val id: String? = null,

    /**
     * 商品列表
     */
    @field:SerializedName("purchaseOrderViewGoodsVO")
    var purchaseOrderViewGoodsVO: List<PurchaseOrderDetail>? = null,

    /**
     * 供应商姓名
     */
    @field:SerializedName("supplierName")
    var supplierName: String? = null,

    /**
     * 更新人
     */
    @field:SerializedName("updateUserName")
    val updateUserName: String? = null,

    @field:SerializedName("updateUser")
    val updateUser: String? = null,

    /**
     * 更新时间
     */
    @field:SerializedName("updateTime")
    val updateTime: String? = null,

    /**
     * 店铺ID
     */
    @field:SerializedName("storeId")
    val storeId: String? = null,

    @field:SerializedName("version")
    val version: String? = null,

    @field:SerializedName("orderTransactionMoney")
    var orderTransactionMoney: Double? = null,

    @field:SerializedName("accountId")
    val accountId: String? = null,

    /**
     * 创建时间
     */
    @field:SerializedName("createTime")
    var createTime: String? = null,

    /**
     * sku总数量
     */
    @field:SerializedName("orderSkuQty")
    var orderSkuQty: Int? = null,

    /**
     * spu总数量
     */
    @field:SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null,

    /**
     * 租户ID
     */
    @field:SerializedName("tenantId")
    val tenantId: String? = null,

    @field:SerializedName("createUser")
    val createUser: String? = null,

    /**
     * 采购单号
     */
    @field:SerializedName("orderCode")
    var orderCode: String? = null,

    /**
     * 是否删除
     */
    @field:SerializedName("isDel")
    val isDel: Int? = null,


    /**
     * 采购订单状态
     */
    @field:SerializedName("status")
    val status: Int? = null,

    @field:SerializedName("returnFlag")
    val returnFlag: String? = null,

    @field:SerializedName("createUserInfo")
    var createUserInfo: Cashier? = null
) : Parcelable {
    // Reads the 27 values by position into the primary constructor, so the order here must match
    // writeToParcel exactly. If one read is added, removed or swapped, every later value shifts
    // onto the wrong property. Nullable Int and Double values come back through readValue, and the
    // safe cast turns a written null into null.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PurchaseOrderDetail.CREATOR),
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
        parcel.readString(),
        parcel.readParcelable(Cashier::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supplierId)
        parcel.writeString(accountName)
        // writeValue writes a type tag before the value, so a null channel round-trips as null
        // where writeInt could not store it.
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeString(transTypeId)
        parcel.writeString(storeName)
        parcel.writeString(id)
        // A null list is written as length -1, which createTypedArrayList reads back as null. Each
        // element is rebuilt with PurchaseOrderDetail.CREATOR, so the element type must stay that
        // class.
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeString(supplierName)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
        // Like the other nullable numbers, the amount goes through writeValue to keep null
        // distinct from 0.0.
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
        parcel.writeString(returnFlag)
        // writeParcelable stores the Cashier class name ahead of its contents, and a null user
        // reads back as null. The constructor's readParcelable needs Cashier's class loader to
        // resolve that name.
        parcel.writeParcelable(createUserInfo, flags)
    }

    // Returns 0 because none of the fields carries a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion object CREATOR gives the class the static CREATOR field that Android
    // looks up when it unparcels the object.
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetailInfo> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetailInfo {
            return PurchaseOrderDetailInfo(parcel)
        }

        /**
         * Returns an array of nulls; the framework fills the slots when it reads an array of these
         * objects.
         */
        override fun newArray(size: Int): Array<PurchaseOrderDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
