/*
 * Holds one SKU line of a sales order and passes it between screens by parcelling. Every field is
 * a var, so screens can change a line in place. The sales-return flow keeps its chosen count in
 * returnNum next to transQty and canReturnQty.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One SKU line of a sales order's goods (SalesOrderDetailGoodsList.purchaseOrderViewGoodsSkuVO).
 * returnNum is not sent by the server: the sales-return screens keep the chosen return count in it.
 */
data class SalesOrderDetailGoodsSku(
    @SerializedName("id") var id: String? = null,
    @SerializedName("goodsSpuCode") var goodsSpuCode: String? = null,
    @SerializedName("goodsSkuCode") var goodsSkuCode: String? = null,
    @SerializedName("barcode") var barcode: String? = null,
    @SerializedName("articleNumber") var articleNumber: String? = null,
    @SerializedName("propIds") var propIds: String? = null, // JSON list of PropidsItem
    @SerializedName("propString") var propString: String? = null,
    @SerializedName("retailPrice") var retailPrice: Double? = null,
    @SerializedName("goodsTransactionPrice") var goodsTransactionPrice: Double? = null, // 成交单价
    @SerializedName("goodsDiscount") var goodsDiscount: Double? = null, // 折扣，10.0 为不打折
    @SerializedName("goodsPreferentialType") var goodsPreferentialType: Int? = null, // 优惠类型
    @SerializedName("transQty") var transQty: Int? = null,
    @SerializedName("canReturnQty") var canReturnQty: Int? = null,
    var returnNum: Int? = null
) : Parcelable {
    /**
     * Reads seven strings, then three Doubles (retailPrice, goodsTransactionPrice, goodsDiscount),
     * then four Ints (goodsPreferentialType, transQty, canReturnQty, returnNum). This is exactly
     * the order writeToParcel writes. A shift in either list hands values to the wrong fields;
     * with readValue and "as? Double" or "as? Int", a mismatched type silently becomes null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(goodsSpuCode)
        parcel.writeString(goodsSkuCode)
        parcel.writeString(barcode)
        parcel.writeString(articleNumber)
        parcel.writeString(propIds)
        parcel.writeString(propString)
        // From here on every number goes through writeValue so that null stays null. A missing
        // price or quantity is not turned into 0, which would read as a real value.
        parcel.writeValue(retailPrice)
        parcel.writeValue(goodsTransactionPrice)
        parcel.writeValue(goodsDiscount)
        parcel.writeValue(goodsPreferentialType)
        parcel.writeValue(transQty)
        parcel.writeValue(canReturnQty)
        // returnNum is parcelled too, so a return count chosen on one screen survives being passed
        // to the next.
        parcel.writeValue(returnNum)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SalesOrderDetailGoodsSku> {
        override fun createFromParcel(parcel: Parcel): SalesOrderDetailGoodsSku = SalesOrderDetailGoodsSku(parcel)

        override fun newArray(size: Int): Array<SalesOrderDetailGoodsSku?> = arrayOfNulls(size)
    }
}
