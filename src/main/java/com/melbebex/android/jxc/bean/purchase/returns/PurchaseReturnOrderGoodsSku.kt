/*
 * Holds one SKU line of a purchase return order, which Gson fills from JSON by the annotated names
 * and Android can pass between components as a Parcelable. writeToParcel writes the seventeen
 * fields in declaration order, and the Parcel constructor reads them back in that same order, so
 * the two lists must always change together. CREATOR is the object Android calls to rebuild
 * instances from a Parcel.
 */
package com.melbebex.android.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PurchaseReturnOrderGoodsSku(
    @SerializedName("propString")
    val propString: String? = null,
    @SerializedName("propIds")
    val propIds: String? = null,
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,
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
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("transQty")
    val transQty: Int? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
) : Parcelable {
    /**
     * Reads values by position only, with no field names to check, so moving one read or write
     * shifts every later value into the wrong field. Numbers go through readValue, so a null
     * written by writeValue comes back as null, and the as? cast gives null instead of throwing if
     * the stored type differs.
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
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propString)
        parcel.writeString(propIds)
        // Nullable numbers use writeValue, which stores a type tag before the value so that null
        // survives the round trip; writeDouble or writeInt could not carry a null.
        parcel.writeValue(goodsTransactionPrice)
        parcel.writeValue(costPrice)
        parcel.writeValue(stockQty)
        parcel.writeValue(canReturnQty)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(goodsCostPrice)
        parcel.writeString(articleNumber)
        parcel.writeString(createTime)
        parcel.writeValue(transQty)
        parcel.writeString(createUser)
        parcel.writeString(barcode)
        parcel.writeString(goodsSpuCode)
        parcel.writeValue(isDel)
        parcel.writeString(goodsSkuCode)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks this object up by the name CREATOR when unparcelling, and createFromParcel
     * hands the work to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseReturnOrderGoodsSku> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnOrderGoodsSku {
            return PurchaseReturnOrderGoodsSku(parcel)
        }

        /**
         * Every slot starts as null, and the caller fills the slots.
         */
        override fun newArray(size: Int): Array<PurchaseReturnOrderGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
