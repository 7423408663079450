/*
 * Carries one goods line of a purchase order, with its SKU list, prices and codes, under the JSON
 * names given to Gson, plus the editable fields customReturnNum, tempCostPrice and modifyPrice.
 * Being Parcelable lets it pass between Android components. The parcel constructor must read the
 * fields in exactly the order writeToParcel writes them.
 */
package com.melbebex.android.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PurchaseOrderDetail(
    @SerializedName("purchaseOrderViewGoodsSkuVO")
    var purchaseOrderViewGoodsSkuVO: List<PurchaseOrderDetailSku>? = null,
    @SerializedName("articleNumber")
    var articleNumber: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("costPrice")
    var costPrice: Double? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("barcode")
    var barcode: String? = null,
    @SerializedName("goodsName")
    var goodsName: String? = null,
    @SerializedName("otherProperties")
    var otherProperties: String? = null,
    @SerializedName("sysPrintCode")
    var sysPrintCode: String? = null,
    @SerializedName("isShelf")
    val isShelf: Int? = null,
    var customReturnNum: Int = 0,
    var tempCostPrice: Double? = null,
    var modifyPrice: Double? = null
) : Parcelable {
    /**
     * Nullable numbers are read with readValue so that a written null comes back as null. A
     * reordered or missing read would shift every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PurchaseOrderDetailSku.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a null marker, and createTypedArrayList turns it back into
        // null rather than an empty list.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeValue(costPrice)
        parcel.writeValue(retailPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeString(otherProperties)
        parcel.writeString(sysPrintCode)
        parcel.writeValue(isShelf)
        // This field is non-null, so it is written as a bare int and must be read with readInt at
        // the same position.
        parcel.writeInt(customReturnNum)
        parcel.writeValue(tempCostPrice)
        parcel.writeValue(modifyPrice)
    }

    /**
     * Zero declares that no file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the static field it needs to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetail> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetail {
            return PurchaseOrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseOrderDetail?> {
            // The framework fills the all-null array it gets back.
            return arrayOfNulls(size)
        }
    }

}
