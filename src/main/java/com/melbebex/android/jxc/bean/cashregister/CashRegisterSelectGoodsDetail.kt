/*
 * Holds one goods entry chosen on the cash register page, filled from JSON by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. The Parcel
 * constructor reads the first fourteen properties back in exactly the order writeToParcel writes
 * them, so adding or moving a field means changing both lists together. tempRetailPrice and
 * pendingOrderTime are not written to the parcel, so a copy rebuilt from one gets their defaults,
 * 0.00 and null.
 */
package com.melbebex.android.jxc.bean.cashregister

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CashRegisterSelectGoodsDetail(
    @SerializedName("goodscatCode")
    val goodscatCode: String? = null,
    @SerializedName("goodsSkuOrderDetailVO")
    val goodsSkuOrderDetailVO: MutableList<CashRegisterSelectGoodsDetailSku>? = null,
    @SerializedName("costPrice")
    val costPrice: Double? = null,
    @SerializedName("changeSkuCount")
    val changeSkuCount: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsSkus")
    val goodsSkus: String? = null,
    @SerializedName("skuOrderSaleprice")
    val skuOrderSaleprice: Double? = null,
    @SerializedName("imageurl")
    val imageurl: String? = null,
    @SerializedName("articlenumber")
    val articlenumber: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    // 收银页面临时的可售价
    var tempRetailPrice: Double? = 0.00,
    // 收银页面临时的待下单时间
    var pendingOrderTime: String? = null
) : Parcelable {
    /**
     * Each nullable Double is read with readValue to match writeValue, which stores a type tag, so
     * a null price comes back as null rather than 0.0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(CashRegisterSelectGoodsDetailSku.CREATOR),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodscatCode)
        // writeTypedList marks a null list, so createTypedArrayList on the reading side returns
        // null instead of an empty list.
        parcel.writeTypedList(goodsSkuOrderDetailVO)
        parcel.writeValue(costPrice)
        parcel.writeString(changeSkuCount)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsSkus)
        parcel.writeValue(skuOrderSaleprice)
        parcel.writeString(imageurl)
        parcel.writeString(articlenumber)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(retailPrice)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CashRegisterSelectGoodsDetail> {
        override fun createFromParcel(parcel: Parcel): CashRegisterSelectGoodsDetail {
            return CashRegisterSelectGoodsDetail(parcel)
        }

        override fun newArray(size: Int): Array<CashRegisterSelectGoodsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
