/*
 * Holds one purchase-return order as Gson parses it from JSON and as it is passed between Android
 * components in a Parcel. Gson fills each property by its serialized name, so a Kotlin name can
 * differ from its JSON key, as supplierId reads "supplierCode". The Parcel constructor and
 * writeToParcel must handle all 28 properties in the same order, with matching read and write
 * calls. CREATOR rebuilds instances through that constructor, and the goods list and creator info
 * nest their own Parcelable types.
 */
package com.melbebex.android.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.android.jxc.bean.sales.Cashier

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null rather than failing. Callers must therefore null-check amounts, counts and the
 * goods list before use.
 */
data class PurchaseReturnOrderDetail(

        /**
         * 供应商编号
         */
        @field:SerializedName("supplierCode")
        val supplierId: String? = null,

        /**
         * 付款账户
         */
        @field:SerializedName("accountName")
        var accountName: String? = null,

        /**
         * 单据来源
         */
        @field:SerializedName("channel")
        val channel: Int? = null,

        /**
         * 操作人员
         */
        @field:SerializedName("createUserName")
        val createUserName: String? = null,

        /**
         * 备注
         */
        @field:SerializedName("remark")
        var remark: String? = null,

        /**
         * 订单来源ID
         */
        @field:SerializedName("orderOriginId")
        val orderOriginId: String? = null,

        /**
         * 交易类型 id
         */
        @field:SerializedName("transTypeId")
        val transTypeId: String? = null,

        /**
         * 门店名称
         */
        @field:SerializedName("storeName")
        val storeName: String? = null,

        /**
         * 主键
         */
        @field:SerializedName("id")
        val id: String? = null,

        /**
         * 采购单详细信息
         */
        @field:SerializedName("purchaseOrderViewGoodsVO")
        var purchaseOrderViewGoodsVO: List<PurchaseReturnOrderGoods>? = null,

        /**
         * 订单来源编号
         */
        @field:SerializedName("orderOriginCode")
        val orderOriginCode: String? = null,


        @field:SerializedName("supplierName")
        var supplierName: String? = null,

        /**
         * 更新人
         */
        @field:SerializedName("updateUserName")
        val updateUserName: String? = null,

        /**
         * 更新人id
         */
        @field:SerializedName("updateUser")
        val updateUser: String? = null,

        /**
         * 更新时间
         */
        @field:SerializedName("updateTime")
        val updateTime: String? = null,

        /**
         * 门店ID
         */
        @field:SerializedName("storeId")
        val storeId: String? = null,

        @field:SerializedName("version")
        val version: String? = null,

        /**
         * 采购单总额
         */
        @field:SerializedName("orderTransactionMoney")
        var orderTransactionMoney: Double? = null,

        /**
         * 账户
         */
        @field:SerializedName("accountId")
        val accountId: String? = null,

        /**
         * 录入时间
         */
        @field:SerializedName("createTime")
        var createTime: String? = null,

        /**
         * 商品总数
         */
        @field:SerializedName("orderSkuQty")
        var orderSkuQty: Int? = null,

        /**
         * 订单商品SPU总数
         */
        @field:SerializedName("orderSpuQty")
        val orderSpuQty: Int? = null,

        /**
         * 租户ID
         */
        @field:SerializedName("tenantId")
        val tenantId: String? = null,

        /**
         * 创建人id
         */
        @field:SerializedName("createUser")
        val createUser: String? = null,

        /**
         * 采购单号
         */
        @field:SerializedName("orderCode")
        var orderCode: String? = null,

        /**
         * 删除状态
         */
        @field:SerializedName("isDel")
        val isDel: Int? = null,

        /**
         * 单据状态
         */
        @field:SerializedName("status")
        val status: Int? = null,

        /**
         * 创建人信息
         */
        @field:SerializedName("createUserInfo")
        var createUserInfo: Cashier? = null) : Parcelable {
        // Reads fields in exactly the order writeToParcel writes them, since a Parcel carries no
        // field names. Reordering, adding or removing one read without the matching write shifts
        // every later value. Nullable numbers are read with readValue and cast with as?, so a null
        // that was written comes back as null instead of 0. createTypedArrayList yields null for a
        // list written as null.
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
                parcel.createTypedArrayList(PurchaseReturnOrderGoods.CREATOR),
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
                parcel.readParcelable(Cashier::class.java.classLoader)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(supplierId)
                parcel.writeString(accountName)
                // writeValue is used for the nullable Int because writeInt cannot take null. It
                // stores a type tag, which lets the matching readValue restore either the Int or
                // null.
                parcel.writeValue(channel)
                parcel.writeString(createUserName)
                parcel.writeString(remark)
                parcel.writeString(orderOriginId)
                parcel.writeString(transTypeId)
                parcel.writeString(storeName)
                parcel.writeString(id)
                // writeTypedList writes only each item's contents and no class name. The reader
                // rebuilds items with PurchaseReturnOrderGoods.CREATOR, so every element is read
                // back as exactly that type.
                parcel.writeTypedList(purchaseOrderViewGoodsVO)
                parcel.writeString(orderOriginCode)
                parcel.writeString(supplierName)
                parcel.writeString(updateUserName)
                parcel.writeString(updateUser)
                parcel.writeString(updateTime)
                parcel.writeString(storeId)
                parcel.writeString(version)
                // Written as a tagged value like the Int fields, so a missing order total stays
                // null across the Parcel.
                parcel.writeValue(orderTransactionMoney)
                parcel.writeString(accountId)
                parcel.writeString(createTime)
                // Both quantities are written as tagged nullable values, in the same order as the
                // two reads in the Parcel constructor.
                parcel.writeValue(orderSkuQty)
                parcel.writeValue(orderSpuQty)
                parcel.writeString(tenantId)
                parcel.writeString(createUser)
                parcel.writeString(orderCode)
                parcel.writeValue(isDel)
                parcel.writeValue(status)
                // writeParcelable stores the class name before the contents, and the reader
                // resolves it with Cashier's class loader. A null createUserInfo is written as
                // null and read back as null.
                parcel.writeParcelable(createUserInfo, flags)
        }

        override fun describeContents(): Int {
                // Returns 0 because none of the written fields is a file descriptor.
                return 0
        }

        // Android looks up a static field named CREATOR by reflection to unparcel this type, so
        // the companion keeps that exact name.
        companion object CREATOR : Parcelable.Creator<PurchaseReturnOrderDetail> {
                override fun createFromParcel(parcel: Parcel): PurchaseReturnOrderDetail {
                        // Delegates to the Parcel constructor, which holds the field order.
                        return PurchaseReturnOrderDetail(parcel)
                }

                override fun newArray(size: Int): Array<PurchaseReturnOrderDetail?> {
                        // Returns an array of the given size filled with nulls, so newArray(3)
                        // gives three null slots for the framework to fill.
                        return arrayOfNulls(size)
                }
        }
}
