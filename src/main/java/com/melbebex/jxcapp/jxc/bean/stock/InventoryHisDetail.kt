/*
 * Holds one inventory history record, filled from JSON by Gson through the SerializedName keys and
 * passed between Android components as a Parcelable. Every field is nullable and defaults to null,
 * so missing JSON keys leave nulls rather than failing. formSelf turns the skuAttribute JSON into
 * two derived fields, propIds and propString. It has to be called explicitly, before those fields
 * are read or the object is parcelled. The parcel constructor and writeToParcel read and write all
 * 28 fields in the same order.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewProp

data class InventoryHisDetail(

	@field:SerializedName("preQty")
	val preQty: Int? = null,

	@field:SerializedName("propIds")
	var propIds: String? = null,

	@field:SerializedName("goodsInventoryQty")
	val goodsInventoryQty: Int? = null,

	@field:SerializedName("articleNumber")
	val articleNumber: String? = null,

	@field:SerializedName("imageUrl")
	val imageUrl: String? = null,

	@field:SerializedName("storeName")
	val storeName: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("goodsName")
	val goodsName: String? = null,

	@field:SerializedName("goodsSkuCode")
	val goodsSkuCode: String? = null,

	@field:SerializedName("billRemarks")
	val billRemarks: String? = null,

	@field:SerializedName("inventoryFlag")
	val inventoryFlag: Int? = null,

	@field:SerializedName("propString")
	var propString: String? =null,

	@field:SerializedName("updateUser")
	val updateUser: String? = null,

	@field:SerializedName("updateUserName")
	val updateUserName: String? = null,

	@field:SerializedName("billCode")
	val billCode: String? = null,

	@field:SerializedName("updateTime")
	val updateTime: String? = null,

	@field:SerializedName("storeId")
	val storeId: String? = null,

	@field:SerializedName("goodsInventoryMoney")
	val goodsInventoryMoney: Double? = null,

	@field:SerializedName("createTime")
	val createTime: String? = null,

	@field:SerializedName("billId")
	val billId: String? = null,

	@field:SerializedName("tenantId")
	val tenantId: String? = null,

	@field:SerializedName("createUser")
	val createUser: String? = null,

	@field:SerializedName("createUserName")
	val createUserName: String? = null,

	@field:SerializedName("goodsSpuCode")
	val goodsSpuCode: String? = null,

	@field:SerializedName("isDel")
	val isDel: Int? = null,

	@field:SerializedName("afterQty")
	val afterQty: Int? = null,

	@field:SerializedName("remarks")
	val remarks: String? = null,

	val skuAttribute: String? = null
) : Parcelable {

	// Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
	// means changing both places. Numeric fields use readValue so a written null comes back as
	// null instead of zero.
	constructor(parcel: Parcel) : this(
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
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
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readString()
	) {
	}

	/**
	 * Builds propIds (JSON) and propString (comma-joined values) from the skuAttribute JSON.
	 */
	fun formSelf(){
		// With no skuAttribute, propIds and propString keep whatever values they already hold.
		if(skuAttribute == null){
			return
		}

		val gson = Gson()
		// If skuAttribute is not valid JSON for a list of NewProp, Gson throws, and the exception
		// propagates out of formSelf.
		val tmp: List<NewProp> = gson.fromJson(skuAttribute,object : TypeToken<List<NewProp>>() {}.type)
		val propVlaues = mutableListOf<PropidsItem?>()
		tmp.forEach {
			val propIdsItem = PropidsItem()
			propIdsItem.propName = it.attributeName
			// Only the first value of each attribute is kept. A null or empty values list leaves
			// propvName null.
			propIdsItem.propvName = it.values?.firstOrNull()
			propVlaues.add(propIdsItem)
		}

		val propString = mutableListOf<String>()
		propVlaues.forEach {
			// A null propvName becomes an empty string, so each attribute keeps its own slot. For
			// example, Color with values [Red] and Size with no values gives "Red,".
			propString.add(it?.propvName ?: "")
		}
		// Overwrites propIds with a JSON array that has one PropidsItem per attribute, in the
		// order they appear in skuAttribute.
		this.propIds = Gson().toJson(propVlaues).toString()
		this.propString = propString.joinToString(",")
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// writeValue stores a type tag with each number, which lets null Int and Double fields
		// survive the round trip.
		parcel.writeValue(preQty)
		parcel.writeString(propIds)
		parcel.writeValue(goodsInventoryQty)
		parcel.writeString(articleNumber)
		parcel.writeString(imageUrl)
		parcel.writeString(storeName)
		parcel.writeString(id)
		parcel.writeString(goodsName)
		parcel.writeString(goodsSkuCode)
		parcel.writeString(billRemarks)
		parcel.writeValue(inventoryFlag)
		parcel.writeString(propString)
		parcel.writeString(updateUser)
		parcel.writeString(updateUserName)
		parcel.writeString(billCode)
		parcel.writeString(updateTime)
		parcel.writeString(storeId)
		parcel.writeValue(goodsInventoryMoney)
		parcel.writeString(createTime)
		parcel.writeString(billId)
		parcel.writeString(tenantId)
		parcel.writeString(createUser)
		parcel.writeString(createUserName)
		parcel.writeString(goodsSpuCode)
		parcel.writeValue(isDel)
		parcel.writeValue(afterQty)
		parcel.writeString(remarks)
		parcel.writeString(skuAttribute)
	}

	// Returns 0 because none of the written fields are file descriptors.
	override fun describeContents(): Int {
		return 0
	}

	// Naming the companion CREATOR gives a static CREATOR field, which Android uses to rebuild
	// instances from a Parcel.
	companion object CREATOR : Parcelable.Creator<InventoryHisDetail> {
		override fun createFromParcel(parcel: Parcel): InventoryHisDetail {
			return InventoryHisDetail(parcel)
		}

		/**
		 * The returned array is the requested size and is filled with nulls.
		 */
		override fun newArray(size: Int): Array<InventoryHisDetail?> {
			return arrayOfNulls(size)
		}
	}
}
