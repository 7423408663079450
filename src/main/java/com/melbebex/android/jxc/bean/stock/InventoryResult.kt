/*
 * Carries one inventory-count record as returned by the server, with every field nullable and
 * filled by Gson through the SerializedName keys, so a key missing from the JSON leaves that field
 * null. The class is also Parcelable so a record can be passed between Android components:
 * writeToParcel flattens the fields in a fixed sequence, the Parcel constructor reads them back in
 * that same sequence, and the CREATOR companion is what the platform calls to rebuild instances
 * and arrays.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 功能：
 *  盘点列表返回字段
 */
data class InventoryResult(
    /**
     * 盘亏金额
     */
    @SerializedName("lossMoney")
    val lossMoney: Double? = null,

    /**
     * 盘亏数量
     */
    @SerializedName("lossQty")
    val lossQty: Int? = null,

    /**
     * 盘盈数量
     */
    @SerializedName("surplusQty")
    val surplusQty: Int? = null,

    /**
     * 单据id
     */
    @SerializedName("id")
    val id: String? = null,

    /**
     * 盘盈金额
     */
    @SerializedName("surplusMoney")
    val surplusMoney: Double? = null,

    /**
     * 最后修改时间
     */
    @SerializedName("updateTime")
    val updateTime: String? = null,

    /**
     * 门店编号
     */
    @SerializedName("storeId")
    val storeId: String? = null,

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    val createTime: String? = null,

    /**
     * 租户id
     */
    @SerializedName("tenantId")
    val tenantId: String? = null,

    /**
     * 是否删除
     */
    @SerializedName("isDel")
    val isDel: Int? = null,

    /**
     * 备注
     */
    @SerializedName("remarks")
    val remarks: String? = null,

    /**
     * 账面库存
     */
    @SerializedName("preStockQty")
    val preStockQty: Int? = null,

    /**
     * sku商品数量
     */
    @SerializedName("goodsSkuQty")
    val goodsSkuQty: Int? = null,

    /**
     * 最后修改人
     */
    @SerializedName("updateUser")
    val updateUser: String? = null,

    /**
     * 最后修改人名称
     */
    @SerializedName("updateUserName")
    val updateUserName: String? = null,

    /**
     * 单据编号
     */
    @SerializedName("billCode")
    val billCode: String? = null,

    /**
     * 版本
     */
    @SerializedName("version")
    val version: String? = null,

    /**
     * 实际库存
     */
    @SerializedName("afterStockQty")
    val afterStockQty: Int? = null,

    /**
     * 商品数量
     */
    @SerializedName("goodsSpuQty")
    val goodsSpuQty: Int? = null,

    /**
     * 创建人
     */
    @SerializedName("createUser")
    val createUser: String? = null,

    /**
     * 创建人名称
     */
    @SerializedName("createUserName")
    val createUserName: String? = null,

    /**
     * 状态
     */
    @SerializedName("status")
    val status: Int? = null
) : Parcelable {
    // Rebuilds a record by reading fields in exactly the order writeToParcel wrote them; swapping
    // or inserting a field on only one side shifts every later read onto the wrong value. Numeric
    // fields go through readValue, so a null written for lossQty comes back as null, and the safe
    // cast turns any value of another type into null instead of throwing.
    constructor(parcel: Parcel) : this(
        lossMoney = parcel.readValue(Double::class.java.classLoader) as? Double,
        lossQty = parcel.readValue(Int::class.java.classLoader) as? Int,
        surplusQty = parcel.readValue(Int::class.java.classLoader) as? Int,
        id = parcel.readString(),
        surplusMoney = parcel.readValue(Double::class.java.classLoader) as? Double,
        updateTime = parcel.readString(),
        storeId = parcel.readString(),
        createTime = parcel.readString(),
        tenantId = parcel.readString(),
        isDel = parcel.readValue(Int::class.java.classLoader) as? Int,
        remarks = parcel.readString(),
        preStockQty = parcel.readValue(Int::class.java.classLoader) as? Int,
        goodsSkuQty = parcel.readValue(Int::class.java.classLoader) as? Int,
        updateUser = parcel.readString(),
        updateUserName = parcel.readString(),
        billCode = parcel.readString(),
        version = parcel.readString(),
        afterStockQty = parcel.readValue(Int::class.java.classLoader) as? Int,
        goodsSpuQty = parcel.readValue(Int::class.java.classLoader) as? Int,
        createUser = parcel.readString(),
        createUserName = parcel.readString(),
        status = parcel.readValue(Int::class.java.classLoader) as? Int
    )


    // Numbers use writeValue, which records a type tag with each value, so null Int and Double
    // fields survive the round trip; plain writeInt or writeDouble could not express null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(lossMoney)
        parcel.writeValue(lossQty)
        parcel.writeValue(surplusQty)
        // Each field must be read with the method that wrote it: id is written with writeString
        // and read with readString, while lossMoney pairs writeValue with readValue.
        parcel.writeString(id)
        parcel.writeValue(surplusMoney)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        parcel.writeValue(isDel)
        parcel.writeString(remarks)
        parcel.writeValue(preStockQty)
        parcel.writeValue(goodsSkuQty)
        parcel.writeString(updateUser)
        parcel.writeString(updateUserName)
        parcel.writeString(billCode)
        parcel.writeString(version)
        parcel.writeValue(afterStockQty)
        parcel.writeValue(goodsSpuQty)
        parcel.writeString(createUser)
        parcel.writeString(createUserName)
        parcel.writeValue(status)
    }

    // Returns 0 because none of the fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The platform finds the creator through a static field named CREATOR, and naming the
    // companion object this way exposes it under that name.
    companion object CREATOR : Parcelable.Creator<InventoryResult> {
        override fun createFromParcel(parcel: Parcel): InventoryResult {
            return InventoryResult(parcel)
        }

        /**
         * The platform fills the returned slots itself, so every entry starts as null.
         */
        override fun newArray(size: Int): Array<InventoryResult?> {
            return arrayOfNulls(size)
        }
    }
}
