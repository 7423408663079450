/*
 * Holds one goods item picked at the cash register, read from JSON by Gson through the
 * @SerializedName keys, together with its list of SKU lines. It is Parcelable: writeToParcel
 * writes fourteen values in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order. retailPrice, tempRetailPrice and pendingOrderTime are
 * mutable, so they can be changed after loading.
 */
package com.melbebex.jxcapp.jxc.bean.cashregister

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CashRegisterSelectGoodsDetail(

    @SerializedName("goodscatCode")
    val goodscatCode: String? = null,

    @SerializedName("goodsSkuOrderDetailVO")
    val goodsSkuOrderDetailVO: List<CashRegisterSelectGoodsDetailSku>? = null,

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


    var tempRetailPrice: Double? = 0.0,

    var pendingOrderTime: String? = null
) : Parcelable {

    // tempRetailPrice and pendingOrderTime are not parceled and keep their defaults
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(CashRegisterSelectGoodsDetailSku),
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
    )

    /**
     * Each write here must match, one for one, a read in the Parcel constructor; adding or
     * reordering a field on only one side shifts every later value into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodscatCode)
        // This relies on CashRegisterSelectGoodsDetailSku being Parcelable, since the constructor
        // rebuilds the list with its CREATOR; a null list comes back as null.
        parcel.writeTypedList(goodsSkuOrderDetailVO)
        // Nullable Doubles go through writeValue, which stores a type tag, so a null is read back
        // as null rather than 0.0.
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

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are set.
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR when unparceling; createFromParcel just
     * hands the parcel to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<CashRegisterSelectGoodsDetail> {
        override fun createFromParcel(parcel: Parcel): CashRegisterSelectGoodsDetail {
            return CashRegisterSelectGoodsDetail(parcel)
        }

        override fun newArray(size: Int): Array<CashRegisterSelectGoodsDetail?> {
            // The array starts with null slots for the framework to fill.
            return arrayOfNulls(size)
        }
    }
}
