/*
 * Holds one product record that Gson fills from the JSON keys named in each SerializedName, and
 * that can be sent between Android components through a Parcel. writeToParcel flattens every
 * property in a fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR rebuilds instances from a Parcel, and the two SKU lists are carried through
 * SaleProductSkuModelItem.CREATOR.
 */
package com.melbebex.jxcapp.jxc.bean.a

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON or a null stored
 * in the Parcel leaves that property null.
 */
data class ProductModelItem(

	@field:SerializedName("originalPrice")
	val originalPrice: String? = null,

	@field:SerializedName("saleProductSkuModel")
	val saleProductSkuModel: List<SaleProductSkuModelItem?>? = null,

	@field:SerializedName("productSkuModel")
	val productSkuModel: List<SaleProductSkuModelItem?>? = null,

	@field:SerializedName("description")
	val description: String? = null,

	@field:SerializedName("isShelf")
	val isShelf: Int? = null,

	@field:SerializedName("articleNumber")
	val articleNumber: String? = null,

	@field:SerializedName("imageUrl")
	val imageUrl: String? = null,

	@field:SerializedName("isNewest")
	val isNewest: String? = null,

	@field:SerializedName("joinLevelDiscount")
	val joinLevelDiscount: Int? = null,

	@field:SerializedName("snapKey")
	val snapKey: String? = null,

	@field:SerializedName("unitId")
	val unitId: Int? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("barcode")
	val barcode: String? = null,

	@field:SerializedName("productType")
	val productType: Int? = null,

	@field:SerializedName("summary")
	val summary: String? = null,

	@field:SerializedName("quantity")
	val quantity: String? = null,

	@field:SerializedName("productId")
	val productId: Int? = null,

	@field:SerializedName("unitName")
	val unitName: String? = null,

	@field:SerializedName("soldNum")
	val soldNum: Int? = null,

	@field:SerializedName("printCode")
	val printCode: String? = null,

	@field:SerializedName("priceType")
	val priceType: String? = null,

	@field:SerializedName("createTime")
	val createTime: String? = null,

	@field:SerializedName("brandId")
	val brandId: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("spu")
	val spu: String? = null,

	@field:SerializedName("retailPrice")
	val retailPrice: String? = null
) : Parcelable {
	// Reads values in exactly the order writeToParcel writes them. The nullable Int properties use
	// readValue with an as? Int cast, so a null written by writeValue comes back as null rather
	// than 0. createTypedArrayList returns null when writeTypedList was given a null list.
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.createTypedArrayList(SaleProductSkuModelItem.CREATOR),
		parcel.createTypedArrayList(SaleProductSkuModelItem.CREATOR),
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
		parcel.readString()
	) {
	}

	// The write order must match the constructor's read order. If a property is added at position
	// 5 here but not in the constructor, every later read takes a shifted value, such as
	// articleNumber getting isShelf's data.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(originalPrice)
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

	// Returns 0 because no file descriptors are written into the Parcel.
	override fun describeContents(): Int {
		return 0
	}

	// Android finds a Parcelable's creator through the static CREATOR field, so this companion
	// object must keep that name.
	companion object CREATOR : Parcelable.Creator<ProductModelItem> {
		override fun createFromParcel(parcel: Parcel): ProductModelItem {
			return ProductModelItem(parcel)
		}

		/**
		 * Returns an array of the given size with every slot null, for Parcel code that fills
		 * arrays of this type.
		 */
		override fun newArray(size: Int): Array<ProductModelItem?> {
			return arrayOfNulls(size)
		}
	}
}
