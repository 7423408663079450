/*
 * Holds one cash-register result record whose fields Gson fills by the JSON keys in the
 * SerializedName annotations, with every field nullable and defaulting to null. It can also travel
 * through an Android Parcel. writeToParcel writes the fields one after another, and the Parcel
 * constructor reads them back in that same order, so the two lists must stay aligned. The CREATOR
 * companion is the entry point Android uses to rebuild instances and arrays from a Parcel.
 */
package com.melbebex.jxcapp.jxc.bean.cashregister

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * @ClassName：收银结果信息
 */
data class CashRegisterResult(
    @SerializedName("accountName")//用户账户名称
    val accountName: String? = null,
    @SerializedName("channel")//渠道
    val channel: Int? = null,
    @SerializedName("createUserName")//制单人名称
    val createUserName: String? = null,
    @SerializedName("remark")//备注
    val remark: String? = null,
    @SerializedName("orderRetailMoney")//表头零售金额
    val orderRetailMoney: Double? = null,
    @SerializedName("transTypeId")//业务类型
    val transTypeId: String? = null,
    @SerializedName("id")//id
    val id: String? = null,
    @SerializedName("updateUserName")//修改人名称
    val updateUserName: String? = null,
    @SerializedName("updateUser")//修改人标识
    val updateUser: String? = null,
    @SerializedName("updateTime")//修改时间
    val updateTime: String? = null,
    @SerializedName("orderPreferentialType")//表头优惠类型
    val orderPreferentialType: Int? = null,
    @SerializedName("storeId")//门店id
    val storeId: String? = null,
    @SerializedName("version")//版本号
    val version: String? = null,
    @SerializedName("orderTransactionMoney")//表头交易金额
    val orderTransactionMoney: Double? = null,
    @SerializedName("orderDetailTransactionMoney")//表体交易金额
    val orderDetailTransactionMoney: Double? = null,
    @SerializedName("accountId")//用户账户标识
    val accountId: String? = null,
    @SerializedName("createTime")//制单时间
    val createTime: String? = null,
    @SerializedName("orderSkuQty")//表头SKU数量
    val orderSkuQty: Int? = null,
    @SerializedName("orderSpuQty")//表头SPU数量
    val orderSpuQty: Int? = null,
    @SerializedName("orderDiscount")//表头优惠率
    val orderDiscount: Double? = null,
    @SerializedName("orderDiscountMoney")//表头优惠额
    val orderDiscountMoney: Double? = null,
    @SerializedName("tenantId")//商家id
    val tenantId: String? = null,
    @SerializedName("orderEraseMoney")//表头抹零金额
    val orderEraseMoney: Double? = null,
    @SerializedName("createUser")//制单人标识
    val createUser: String? = null,
    @SerializedName("orderCode")//订单编号
    val orderCode: String? = null,
    @SerializedName("isDel")//是否删除
    val isDel: Int? = null,
    @SerializedName("salesmen")//业务员
    val salesmen: String? = null,
    @SerializedName("status")//单据状态
    val status: Int? = null
) : Parcelable {
    // Reads values by position, and each value lands in the primary-constructor parameter at that
    // position. Each read must match the type and slot of the write in writeToParcel, or later
    // fields shift into the wrong properties. For numbers, readValue returns the boxed value or
    // null, and the safe cast keeps null as null: a null channel is read back as null, not 0.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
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
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    // The order of writes is the wire format. A new property needs a write here and a read at the
    // same position in the Parcel constructor. The flags argument is not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        // Nullable numbers use writeValue rather than writeInt or writeDouble because writeValue
        // stores a type tag and can represent null. readValue relies on that tag to return an Int,
        // a Double or null.
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeValue(orderRetailMoney)
        parcel.writeString(transTypeId)
        parcel.writeString(id)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(orderPreferentialType)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeValue(orderTransactionMoney)
        parcel.writeValue(orderDetailTransactionMoney)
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
        parcel.writeString(salesmen)
        parcel.writeValue(status)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Because the companion is named CREATOR, it becomes the static CREATOR field that Android
    // looks up to unparcel this class.
    companion object CREATOR : Parcelable.Creator<CashRegisterResult> {
        override fun createFromParcel(parcel: Parcel): CashRegisterResult {
            // Hands the Parcel to the secondary constructor, which does all of the field reading.
            return CashRegisterResult(parcel)
        }

        override fun newArray(size: Int): Array<CashRegisterResult?> {
            // Returns an array of the requested size in which every slot is null until the caller
            // fills it.
            return arrayOfNulls(size)
        }
    }


}
