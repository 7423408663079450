/*
 * Holds one SKU line of a purchase order, read from JSON by Gson under the keys named in
 * @SerializedName, and passes it between Android components as a Parcelable. writeToParcel writes
 * the twenty fields in declaration order, and the Parcel constructor reads them back in that same
 * order; CREATOR calls that constructor when unmarshalling. Nullable numbers go through
 * writeValue/readValue so that a null survives the round trip.
 */
package com.melbebex.android.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The var fields (propIds, retailPrice, articleNumber, transQty, barcode, sysSkuPrintCode,
 * returnNum) can be changed after parsing; the rest are fixed once built.
 */
data class PurchaseOrderDetailSku(
    @SerializedName("propString") val propString: String? = null,
    @SerializedName("propIds") var propIds: String? = null, // 1,14
    @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null, // 成交价
    @SerializedName("costPrice") val costPrice: Double? = null, // 成本价
    @SerializedName("stockQty") val stockQty: Int? = null,
    @SerializedName("canReturnQty") val canReturnQty: Int? = null, // 最大退货数量
    @SerializedName("updateUser") val updateUser: String? = null,
    @SerializedName("updateTime") val updateTime: String? = null,
    @SerializedName("goodsCostPrice") val goodsCostPrice: Double? = null,
    @SerializedName("retailPrice") var retailPrice: Double? = null, // 零售价
    @SerializedName("articleNumber") var articleNumber: String? = null, // 货号
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("transQty") var transQty: Int? = null,
    @SerializedName("createUser") val createUser: String? = null,
    @SerializedName("barcode") var barcode: String? = null,
    @SerializedName("goodsSpuCode") val goodsSpuCode: String? = null,
    @SerializedName("isDel") val isDel: Int? = null, // 是否删除
    @SerializedName("goodsSkuCode") val goodsSkuCode: String? = null, // 最小出入库单位
    @SerializedName("sysSkuPrintCode") var sysSkuPrintCode: String? = null, // 货号+规格
    var returnNum: Int = 0 // 退货数（编辑用）
) : Parcelable {
    /**
     * Reads fields by position, so each read must match the type and place of its write in
     * writeToParcel. A field added to only one side shifts every later value: strings land in the
     * wrong fields, and an as? cast of a mismatched number gives null instead of throwing. A
     * written null comes back from readValue as null, and the cast keeps it null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propString)
        parcel.writeString(propIds)
        parcel.writeValue(goodsTransactionPrice)
        parcel.writeValue(costPrice)
        parcel.writeValue(stockQty)
        parcel.writeValue(canReturnQty)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(goodsCostPrice)
        parcel.writeValue(retailPrice)
        parcel.writeString(articleNumber)
        parcel.writeString(createTime)
        parcel.writeValue(transQty)
        parcel.writeString(createUser)
        parcel.writeString(barcode)
        parcel.writeString(goodsSpuCode)
        parcel.writeValue(isDel)
        parcel.writeString(goodsSkuCode)
        parcel.writeString(sysSkuPrintCode)
        // returnNum is non-null with a default of 0, so a plain writeInt is enough; it must stay
        // last to match the constructor's final readInt.
        parcel.writeInt(returnNum)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR for the Parcelable contract; createFromParcel only delegates to the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetailSku> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetailSku {
            return PurchaseOrderDetailSku(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<PurchaseOrderDetailSku?> {
            return arrayOfNulls(size)
        }
    }
}
