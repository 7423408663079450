package com.melbebex.android.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonName

data class PurchaseReturnOrderGoodsSku(
    @JsonName("propString")
    val propString: String? = null,
    @JsonName("propIds")
    val propIds: String? = null,
    @JsonName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,
    @JsonName("costPrice")
    val costPrice: Double? = null,
    @JsonName("stockQty")
    val stockQty: Int? = null,
    @JsonName("canReturnQty")
    val canReturnQty: Int? = null,
    @JsonName("updateUser")
    val updateUser: String? = null,
    @JsonName("updateTime")
    val updateTime: String? = null,
    @JsonName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    @JsonName("articleNumber")
    val articleNumber: String? = null,
    @JsonName("createTime")
    val createTime: String? = null,
    @JsonName("transQty")
    val transQty: Int? = null,
    @JsonName("createUser")
    val createUser: String? = null,
    @JsonName("barcode")
    val barcode: String? = null,
    @JsonName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @JsonName("isDel")
    val isDel: Int? = null,
    @JsonName("goodsSkuCode")
    val goodsSkuCode: String? = null,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them and passes them by position to
     * the primary constructor, so adding, removing or reordering a property means changing all
     * three places together.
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

    /**
     * Nullable numbers go through writeValue, which writes a type tag first, so null comes back as
     * null instead of 0. writeString also keeps null.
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
     * 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the Parcelable framework looks up a static field by that name.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseReturnOrderGoodsSku> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnOrderGoodsSku {
            return PurchaseReturnOrderGoodsSku(parcel)
        }

        /**
         * Every slot starts null until the caller fills it.
         */
        override fun newArray(size: Int): Array<PurchaseReturnOrderGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
