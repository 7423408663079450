package com.melbebex.android.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.android.jxc.bean.sales.Cashier

import com.google.gson.annotations.SerializedName as c_2

/**
 * 采购订单详情
 */
data class PurchaseOrderDetailInfo(
    /**
     * 供应商ID
     */
    @field:c_2("supplierId")
    val supplierId: String? = null,

    /**
     * 账户名称
     */
    @field:c_2("accountName")
    var accountName: String? = null,

    /**
     * 渠道
     */
    @field:c_2("channel")
    val channel: Int? = null,

    /**
     * 创建人姓名
     */
    @field:c_2("createUserName")
    val createUserName: String? = null,

    /**
     * 备注
     */
    @field:c_2("remark")
    var remark: String? = null,

    @field:c_2("transTypeId")
    val transTypeId: String? = null,

    /**
     * 店铺名称
     */
    @field:c_2("storeName")
    val storeName: String? = null,

    /**
     * 采购订单ID
     */
    @field:c_2("id")
    val id: String? = null,

    /**
     * 商品列表
     */
    @field:c_2("purchaseOrderViewGoodsVO")
    var purchaseOrderViewGoodsVO: List<PurchaseOrderDetail>? = null,

    /**
     * 供应商姓名
     */
    @field:c_2("supplierName")
    var supplierName: String? = null,

    /**
     * 更新人
     */
    @field:c_2("updateUserName")
    val updateUserName: String? = null,

    @field:c_2("updateUser")
    val updateUser: String? = null,

    /**
     * 更新时间
     */
    @field:c_2("updateTime")
    val updateTime: String? = null,

    /**
     * 店铺ID
     */
    @field:c_2("storeId")
    val storeId: String? = null,

    @field:c_2("version")
    val version: String? = null,

    @field:c_2("orderTransactionMoney")
    var orderTransactionMoney: Double? = null,

    @field:c_2("accountId")
    val accountId: String? = null,

    /**
     * 创建时间
     */
    @field:c_2("createTime")
    var createTime: String? = null,

    /**
     * sku总数量
     */
    @field:c_2("orderSkuQty")
    var orderSkuQty: Int? = null,

    /**
     * spu总数量
     */
    @field:c_2("orderSpuQty")
    val orderSpuQty: Int? = null,

    /**
     * 租户ID
     */
    @field:c_2("tenantId")
    val tenantId: String? = null,

    @field:c_2("createUser")
    val createUser: String? = null,

    /**
     * 采购单号
     */
    @field:c_2("orderCode")
    var orderCode: String? = null,

    /**
     * 是否删除
     */
    @field:c_2("isDel")
    val isDel: Int? = null,


    /**
     * 采购订单状态
     */
    @field:c_2("status")
    val status: Int? = null,

    @field:c_2("returnFlag")
    val returnFlag: String? = null,

    @field:c_2("createUserInfo")
    var createUserInfo: Cashier? = null
) : Parcelable {
    // Reads fields in the exact order writeToParcel writes them, which is also constructor order.
    // Adding, removing or reordering a field means changing both places, or every later field is
    // read from the wrong slot.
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
        // writeValue, not writeInt, so a null channel comes back as null instead of failing or
        // turning into a number. The other Int? and Double? fields work the same way.
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeString(transTypeId)
        parcel.writeString(storeName)
        parcel.writeString(id)
        // Pairs with createTypedArrayList(PurchaseOrderDetail.CREATOR). A null list is written as
        // a marker and read back as null rather than empty.
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeString(supplierName)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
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
        // Written last, so readParcelable must stay the last read. Passing flags on lets the
        // nested object see the same write flags.
        parcel.writeParcelable(createUserInfo, flags)
    }

    // Zero because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The companion must stay named CREATOR. Android finds it by that name to rebuild instances
    // from a Parcel.
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetailInfo> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetailInfo {
            return PurchaseOrderDetailInfo(parcel)
        }

        /**
         * Slots start null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<PurchaseOrderDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
