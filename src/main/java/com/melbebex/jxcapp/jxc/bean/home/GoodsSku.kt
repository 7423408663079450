/*
 * Holds one stock-keeping unit record that Gson reads from JSON, and lets that record travel
 * between Android components inside a Parcel. Gson fills the properties by their @SerializedName
 * keys. The secondary constructor and writeToParcel move the same 38 values in one fixed order, so
 * those two lists must stay aligned position by position. CREATOR sends Parcel reads to the
 * secondary constructor. Every field except printNum is nullable and defaults to null; printNum is
 * a non-null Int that defaults to 0.
 */
package com.melbebex.jxcapp.jxc.bean.home

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson can therefore build an instance and leave any absent JSON key at null, or 0 for printNum.
 * As a data class, its equals, hashCode and copy cover all 38 properties, including the var ones
 * that can be reassigned after construction.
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
        //打印份数
        @SerializedName("printNum")
        var printNum: Int = 0
) : Parcelable {
    // Rebuilds an instance by reading values in exactly the order writeToParcel wrote them.
    // Reading one value out of order would shift every later value onto the wrong parameter.
    // Nullable numbers come back through readValue and a safe cast, so a written null stays null
    // and, for example, a stock of 5 comes back as 5. printNum is read with readInt because it is
    // never null.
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
            parcel.readInt()) {
    }

    // Writes every property in constructor order. Strings use writeString, which accepts null.
    // Nullable Int and Double values use writeValue, which writes a type tag before the value so
    // that null survives the round trip. printNum uses writeInt.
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
        parcel.writeInt(printNum)
    }

    // Returns 0 because no field holds a file descriptor, so the CONTENTS_FILE_DESCRIPTOR flag is
    // not set.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR makes Kotlin expose it as a static CREATOR field on GoodsSku,
    // which is where Android looks for a Parcelable's factory.
    companion object CREATOR : Parcelable.Creator<GoodsSku> {
        /**
         * Hands the Parcel to the secondary constructor, which consumes exactly the 38 values one
         * GoodsSku wrote, leaving the Parcel positioned at whatever follows.
         */
        override fun createFromParcel(parcel: Parcel): GoodsSku {
            return GoodsSku(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for Parcel code that reads
         * arrays of GoodsSku. A size of 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<GoodsSku?> {
            return arrayOfNulls(size)
        }
    }

}
