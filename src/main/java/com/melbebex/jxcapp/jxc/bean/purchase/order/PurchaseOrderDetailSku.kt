/*
 * Carries one SKU line of a purchase order, filled by Gson from the JSON keys named in each
 * @SerializedName, and makes it Parcelable so it can pass between Android components.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Nullable numbers go through writeValue and
 * readValue so that a null survives the round trip.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PurchaseOrderDetailSku(
    @SerializedName("propString")
    val propString: String? = null,
    @SerializedName("propIds")
    var propIds: String? = null,
    //成交价 等于 当前实际成交价 goodsTransactionPrice
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,
    //成交成本价 等于 当前成本价 costPrice
    @SerializedName("costPrice")
    val costPrice: Double? = null,
    @SerializedName("stockQty")
    val stockQty: Int? = null,
    @SerializedName("canReturnQty")
    val canReturnQty: Int? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    @SerializedName("articleNumber")
    var articleNumber: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("transQty")
    var transQty: Int? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("barcode")
    var barcode: String? = null,
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("sysSkuPrintCode")
    var sysSkuPrintCode: String? = null,
    var returnNum: Int = 0
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field means changing
     * both places the same way. The as? casts turn a written null, or an unexpected type, into
     * null.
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

    /**
     * writeValue stores a type tag before each nullable Double or Int, so null is kept. A plain
     * writeDouble or writeInt could not hold null.
     */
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
        // returnNum is non-null, so it uses writeInt. It is written last to match the readInt at
        // the end of the Parcel constructor.
        parcel.writeInt(returnNum)
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetailSku> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetailSku {
            return PurchaseOrderDetailSku(parcel)
        }

        /**
         * Returns an array of nulls that the caller fills in when it reads arrays of this type.
         */
        override fun newArray(size: Int): Array<PurchaseOrderDetailSku?> {
            return arrayOfNulls(size)
        }
    }
}
