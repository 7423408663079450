/*
 * Holds one product record that Gson fills from the JSON keys named in the SerializedName
 * annotations; every field is nullable and defaults to null, so a missing key leaves a null. It
 * also implements Parcelable so the record can travel through a Parcel. writeToParcel flattens the
 * fields in constructor-parameter order, and the secondary constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order. The two SKU lists are parceled as
 * typed lists of SaleProductSkuModelItem, so that type's own parceling must round-trip as well.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 *    desc   : 商品模型
 */
data class ProductModelItem(
    @SerializedName("originalPrice")
    val originalPrice: String? = null,

    @SerializedName("saleProductSkuModel")
    val saleProductSkuModel: List<SaleProductSkuModelItem?>? = null,

    @SerializedName("productSkuModel")
    val productSkuModel: List<SaleProductSkuModelItem?>? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("isShelf")
    val isShelf: Int? = null,

    @SerializedName("articleNumber")
    val articleNumber: String? = null,

    @SerializedName("imageUrl")
    val imageUrl: String? = null,

    @SerializedName("isNewest")
    val isNewest: String? = null,

    @SerializedName("joinLevelDiscount")
    val joinLevelDiscount: Int? = null,

    @SerializedName("snapKey")
    val snapKey: String? = null,

    @SerializedName("unitId")
    val unitId: Int? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("barcode")
    val barcode: String? = null,

    @SerializedName("productType")
    val productType: Int? = null,

    @SerializedName("summary")
    val summary: String? = null,

    @SerializedName("quantity")
    val quantity: String? = null,

    @SerializedName("productId")
    val productId: Int? = null,

    @SerializedName("unitName")
    val unitName: String? = null,

    @SerializedName("soldNum")
    val soldNum: Int? = null,

    @SerializedName("printCode")
    val printCode: String? = null,

    @SerializedName("priceType")
    val priceType: String? = null,

    @SerializedName("createTime")
    val createTime: String? = null,

    @SerializedName("brandId")
    val brandId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("spu")
    val spu: String? = null,

    @SerializedName("retailPrice")
    val retailPrice: String? = null
):Parcelable{
    // Reads by position, so each read must line up with the matching write in writeToParcel.
    // Adding, removing or reordering a field means changing both in step, or every later field
    // reads the wrong bytes or throws. Int fields come back through readValue, which yields null
    // for a written null, and as? Int keeps that null instead of failing.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(SaleProductSkuModelItem),
        parcel.createTypedArrayList(SaleProductSkuModelItem),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    // Strings and typed lists accept null directly, but the nullable Ints go through writeValue
    // because it writes a type tag that can also record null, which writeInt cannot express.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalPrice)
        // A null list or a null element inside it is written as a marker and reads back as null,
        // matching the nullable List of nullable items.
        parcel.writeTypedList(saleProductSkuModel)
        parcel.writeTypedList(productSkuModel)
        parcel.writeString(description)
        parcel.writeValue(isShelf)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeString(isNewest)
        parcel.writeValue(joinLevelDiscount)
        parcel.writeString(snapKey)
        parcel.writeValue(unitId)
        parcel.writeString(id)
        parcel.writeString(barcode)
        parcel.writeValue(productType)
        parcel.writeString(summary)
        parcel.writeString(quantity)
        parcel.writeValue(productId)
        parcel.writeString(unitName)
        parcel.writeValue(soldNum)
        parcel.writeString(printCode)
        parcel.writeString(priceType)
        parcel.writeString(createTime)
        parcel.writeString(brandId)
        parcel.writeString(name)
        parcel.writeString(spu)
        parcel.writeString(retailPrice)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this object by the name CREATOR when unparceling, and createFromParcel
    // simply delegates to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<ProductModelItem> {
        override fun createFromParcel(parcel: Parcel): ProductModelItem {
            return ProductModelItem(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<ProductModelItem?> {
            return arrayOfNulls(size)
        }
    }
}
