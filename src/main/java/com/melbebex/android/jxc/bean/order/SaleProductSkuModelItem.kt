/*
 * Holds one sale-order line item as Gson builds it from JSON, where each @SerializedName key maps
 * one property, and lets it pass between Android components as a Parcelable. writeToParcel
 * flattens the 29 properties in declaration order, and the Parcel constructor rebuilds them in
 * that same order when the CREATOR companion calls it. Money amounts stay as strings and counts
 * and ids as nullable boxed numbers, so a missing JSON key stays null through both paths.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Gson or a caller may leave any of them out; nothing here
 * checks one field against another, such as num against quantity.
 */
data class SaleProductSkuModelItem(
    @SerializedName("originalPrice")
    val originalPrice: String? = null,//原零售价
    @SerializedName("num")
    val num: Int? = null,//商品数量
    @SerializedName("productName")
    val productName: String? = null,//商品名称
    @SerializedName("skuAttribute")
    val skuAttribute: String? = null,//sku属性
    @SerializedName("preferentialType")
    val preferentialType: Int? = null,//优惠类型
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("canReturnNum")
    val canReturnNum: Int? = null,//可退货数量
    @SerializedName("unitId")
    val unitId: Int? = null,//单位ID
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("barcode")
    val barcode: String? = null,//商品条码
    @SerializedName("skuId")
    val skuId: Int? = null,//sku
    @SerializedName("quantity")
    val quantity: Int? = null,//商品数量
    @SerializedName("productId")
    val productId: Int? = null,//商品Id
    @SerializedName("unitName")
    val unitName: String? = null,//数量单位
    @SerializedName("soldNum")
    val soldNum: Int? = null,//已售数量
    @SerializedName("printCode")
    val printCode: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,//创建时间
    @SerializedName("shareEquallyMoney")
    val shareEquallyMoney: String? = null,//分摊后的优惠金额
    @SerializedName("preferentialRate")
    val preferentialRate: Double? = null,//折扣比
    @SerializedName("preferentialPrice")
    val preferentialPrice: String? = null,//商品优惠金额
    @SerializedName("retailPrice")
    val retailPrice: String? = null,//零售价
    @SerializedName("productSnapshotId")
    val productSnapshotId: Int? = null,//快照id
    @SerializedName("skuCode")
    val skuCode: String? = null,//规格编码
    @SerializedName("realPrice")
    val realPrice: String? = null,//实际零售价
    @SerializedName("saleNum")
    val saleNum: Int? = null,//可销售数量
    @SerializedName("shareEquallyPrice")
    val shareEquallyPrice: String? = null,//分摊后的金额
    @SerializedName("itemPrice")
    val itemPrice: String? = null,//商品金额
    @SerializedName("refundPrice")
    val refundPrice: String? = null // 已退货退款金额

) : Parcelable {
    // Reads are positional: the 29 reads must keep the exact order and type of both writeToParcel
    // and the primary constructor's parameters, otherwise values land in the wrong properties or
    // the as? casts silently turn them into null. Each as? cast also turns a null written by
    // writeValue back into null instead of throwing.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalPrice)
        // Nullable numbers go through writeValue, which stores a type tag before the value, so
        // null survives the round trip; for example num = 3 reads back as 3 and num = null reads
        // back as null.
        parcel.writeValue(num)
        parcel.writeString(productName)
        parcel.writeString(skuAttribute)
        parcel.writeValue(preferentialType)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeValue(canReturnNum)
        parcel.writeValue(unitId)
        // id is the only Long, so its matching read must stay readValue with the Long cast.
        parcel.writeValue(id)
        parcel.writeString(barcode)
        parcel.writeValue(skuId)
        parcel.writeValue(quantity)
        parcel.writeValue(productId)
        parcel.writeString(unitName)
        parcel.writeValue(soldNum)
        parcel.writeString(printCode)
        parcel.writeString(createTime)
        parcel.writeString(shareEquallyMoney)
        // preferentialRate is the only Double and is written the same way, which keeps null
        // distinct from 0.0.
        parcel.writeValue(preferentialRate)
        parcel.writeString(preferentialPrice)
        parcel.writeString(retailPrice)
        parcel.writeValue(productSnapshotId)
        parcel.writeString(skuCode)
        parcel.writeString(realPrice)
        parcel.writeValue(saleNum)
        parcel.writeString(shareEquallyPrice)
        parcel.writeString(itemPrice)
        parcel.writeString(refundPrice)
    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
    // when unparcelling, and it hands each parcel to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<SaleProductSkuModelItem> {
        override fun createFromParcel(parcel: Parcel): SaleProductSkuModelItem {
            return SaleProductSkuModelItem(parcel)
        }

        /**
         * Returns an array of null slots, which the framework fills afterwards.
         */
        override fun newArray(size: Int): Array<SaleProductSkuModelItem?> {
            return arrayOfNulls(size)
        }
    }
}
