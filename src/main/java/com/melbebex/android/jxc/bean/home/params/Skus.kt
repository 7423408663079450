/*
 * Describes one SKU: its chosen PropidsItem list, combined property names, article number, stock
 * and barcode. Gson maps it from JSON, and as a Parcelable it can be carried between components.
 * writeToParcel and the parcel constructor must keep the same field order.
 */
package com.melbebex.android.jxc.bean.home.params

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Skus(
        @SerializedName("propids")
                var propids: List<PropidsItem>? = null,//属性id集合
        @SerializedName("propstring")
                var propstring: String? = null,//属性名称集合
        @SerializedName("articlenumber")
                var articlenumber: String? = null,//货号
        @SerializedName("stock")
                var stock: Int? = null,//库存
        @SerializedName("barcode")
                var barcode: String? = null//条形码


) : Parcelable {
    /**
     * createTypedArrayList rebuilds the list through PropidsItem's CREATOR. stock comes back
     * through readValue, so a null stock stays null instead of becoming 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(PropidsItem),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
    ) {
    }

    /**
     * writeValue writes a type tag before stock, so a null stock survives the round trip. writeInt
     * would not allow this.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(propids)
        parcel.writeString(propstring)
        parcel.writeString(articlenumber)
        parcel.writeValue(stock)
        parcel.writeString(barcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Skus> {
        override fun createFromParcel(parcel: Parcel): Skus {
            return Skus(parcel)
        }

        override fun newArray(size: Int): Array<Skus?> {
            return arrayOfNulls(size)
        }
    }
}
