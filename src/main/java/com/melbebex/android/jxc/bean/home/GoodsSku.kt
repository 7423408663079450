/*
 * Holds one product SKU record that Gson builds from JSON, and lets Android pass that record
 * between components by flattening it into a Parcel. Gson matches JSON keys to constructor fields
 * through the serialized names. writeToParcel writes every field in declaration order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The var fields
 * let callers change price, stock, barcode, property and print values on an existing instance.
 */
package com.melbebex.android.jxc.bean.home

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, null for the nullable fields and 0 for printNum, so any key
 * missing from the input can be left out. As a data class, equality and copy cover all of these
 * fields, including printNum.
 */
data class GoodsSku(
    @SerializedName("createUserId")
    val createUserId: String? = null,
    @SerializedName("bandCode")
    val bandCode: String? = null,
    @SerializedName("sysSkuPrintCode")
    var sysSkuPrintCode: String? = null,
    @SerializedName("blank2")
    val blank2: String? = null,
    @SerializedName("blank3")
    val blank3: String? = null,
    @SerializedName("blank1")
    val blank1: String? = null,
    @SerializedName("goodsskuTotalsales")
    val goodsskuTotalsales: Int? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("costprice")
    val costprice: Double? = null,
    @SerializedName("goodsSkuMonthlySales")
    val goodsSkuMonthlySales: Int? = null,
    @SerializedName("indmerchCode")
    val indmerchCode: String? = null,
    @SerializedName("retailprice")
    var retailprice: Double? = null,
    @SerializedName("articlenumber")
    var articlenumber: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("stock")
    var stock: Int? = null,
    @SerializedName("barcode")
    var barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("tradeprice")
    val tradeprice: Double? = null,
    @SerializedName("goodscatCode")
    val goodscatCode: String? = null,
    @SerializedName("updateUserId")
    val updateUserId: String? = null,
    @SerializedName("propids")
    var propids: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("lowerStock")
    val lowerStock: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("goodsSkuStock")
    var goodsSkuStock: Int? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("imageurl")
    val imageurl: String? = null,
    @SerializedName("propstring")
    var propstring: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("goodsSkuName")
    val goodsSkuName: String? = null,
    @SerializedName("isDel")
    val isDel: String? = null,
    @SerializedName("upperStock")
    val upperStock: String? = null,
    @SerializedName("printNum")
    var printNum: Int = 0
) : Parcelable {
    // Reads fields strictly in the order writeToParcel writes them. A Parcel stores no field
    // names, so adding, removing or reordering a field in only one of the two methods shifts every
    // later value into the wrong parameter. Nullable Int and Double fields use readValue, which
    // reads the type tag written by writeValue and returns null when null was written. The as?
    // cast gives null instead of throwing if the value is not of the expected type.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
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
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    // Strings go through writeString, which accepts null. Nullable numbers go through writeValue,
    // which writes a type tag before the value, so a null stock reads back as null rather than 0,
    // and stock = 5 reads back as 5.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(bandCode)
        parcel.writeString(sysSkuPrintCode)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(blank1)
        parcel.writeValue(goodsskuTotalsales)
        parcel.writeString(createUserName)
        parcel.writeValue(costprice)
        parcel.writeValue(goodsSkuMonthlySales)
        parcel.writeString(indmerchCode)
        parcel.writeValue(retailprice)
        parcel.writeString(articlenumber)
        parcel.writeString(id)
        parcel.writeValue(stock)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeString(goodsSkuCode)
        parcel.writeValue(tradeprice)
        parcel.writeString(goodscatCode)
        parcel.writeString(updateUserId)
        parcel.writeString(propids)
        parcel.writeString(updateUserName)
        parcel.writeString(updateTime)
        parcel.writeString(categoryCode)
        parcel.writeString(lowerStock)
        parcel.writeString(storeId)
        parcel.writeValue(goodsSkuStock)
        parcel.writeString(commonSort)
        parcel.writeString(createTime)
        parcel.writeString(imageurl)
        parcel.writeString(propstring)
        parcel.writeValue(commonStatus)
        parcel.writeString(goodsCode)
        parcel.writeString(goodsSkuName)
        parcel.writeString(isDel)
        parcel.writeString(upperStock)
        // printNum cannot be null, so it is written with writeInt and no tag. It must stay last
        // here to match the final readInt in the Parcel constructor.
        parcel.writeInt(printNum)
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives GoodsSku a static field of that name, which Android looks
    // up when it rebuilds the object from a Parcel.
    companion object CREATOR : Parcelable.Creator<GoodsSku> {
        override fun createFromParcel(parcel: Parcel): GoodsSku {
            return GoodsSku(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null; the caller fills the slots.
         */
        override fun newArray(size: Int): Array<GoodsSku?> {
            return arrayOfNulls(size)
        }
    }

}
