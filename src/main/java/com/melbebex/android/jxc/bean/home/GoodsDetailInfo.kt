/*
 * Holds one goods record whose fields Gson fills from JSON keys named by each SerializedName,
 * every field nullable and defaulting to null so absent keys simply stay null. The same record can
 * be passed between Android components as a Parcelable: writeToParcel flattens all 47 fields in
 * declaration order, and the Parcel constructor reads them back in that exact order into the
 * primary constructor. CREATOR is the entry point Parcel uses to rebuild instances, so writer,
 * reader and declaration order must change together.
 */
package com.melbebex.android.jxc.bean.home

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover all 47 constructor fields, including the nested
 * picture and sku lists. Fields declared var, such as goodsName, barcode, articlenumber, the three
 * retail prices, properties and goodsSkuVOList, can be changed after construction; the rest are
 * fixed once built.
 */
data class GoodsDetailInfo(
        @SerializedName("createUserId")
        val createUserId: String? = null,// 创建人id
        @SerializedName("bandCode")
        val bandCode: String? = null,// 品牌code
        @SerializedName("sysPrintCode")
        var sysPrintCode: String? = null,
        @SerializedName("blank2")
        val blank2: String? = null,
        @SerializedName("goodsTotalsales")
        val goodsTotalsales: Int? = null,// 商品总销售量
        @SerializedName("blank3")
        val blank3: String? = null,
        @SerializedName("blank1")
        val blank1: String? = null,
        @SerializedName("createUserName")
        val createUserName: String? = null,// 创建人名称
        @SerializedName("industryCategoryCode")
        val industryCategoryCode: String? = null,// 行业分类
        @SerializedName("categoryName")
        val categoryName: String? = null,
        @SerializedName("isShelf")
        val isShelf: Int? = null,
        @SerializedName("indmerchCode")
        val indmerchCode: String? = null,
        @SerializedName("articlenumber")
        var articlenumber: String? = null,// 货号
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("otherproperties")
        var otherproperties: String? = null,// 其他属性
        @SerializedName("totalstock")
        val totalstock: Int? = null,// 总库存
        @SerializedName("barcode")
        var barcode: String? = null,// 条形码
        @SerializedName("goodsName")
        var goodsName: String? = null,// 商品名称
        @SerializedName("pictureList")
        val pictureList: List<GoodsPicture>? = null,// 商品图片集合
        @SerializedName("goodscatName")
        val goodscatName: String? = null,// 商品分类名称
        @SerializedName("goodscatCode")
        val goodscatCode: String? = null,// 商品分类
        @SerializedName("updateUserId")
        val updateUserId: String? = null,// 更新人id
        @SerializedName("updateUserName")
        val updateUserName: String? = null,// 更新人名称
        @SerializedName("costPrice")
        val costPrice: Double? = null,// 成本价格
        @SerializedName("updateTime")
        val updateTime: String? = null,// 编辑时间
        @SerializedName("categoryCode")
        val categoryCode: String? = null,
        @SerializedName("lowerStock")
        val lowerStock: Int? = null,// 下限库存
        @SerializedName("goodsStock")
        val goodsStock: String? = null,
        @SerializedName("goodsType")
        val goodsType: String? = null,
        @SerializedName("commonSort")
        val commonSort: String? = null,// 商品属性（功能）
        @SerializedName("skuJson")
        val skuJson: String? = null,// 规格
        @SerializedName("goodsSkus")
        val goodsSkus: String? = null,
        @SerializedName("createTime")
        val createTime: String? = null,// 创建时间
        @SerializedName("goodsSkuVOList")
        var goodsSkuVOList: List<GoodsSku>? = null,// sku集合
        @SerializedName("imageurl")
        var imageurl: String? = null,// 其他图片
        @SerializedName("tenantId")
        val tenantId: String? = null,// 租户id
        @SerializedName("commonStatus")
        val commonStatus: Int? = null,
        @SerializedName("goodsTitle")
        val goodsTitle: String? = null,// 商品标题
        @SerializedName("goodsCode")
        val goodsCode: String? = null,// 商品编码
        @SerializedName("isDel")
        val isDel: Int? = null,
        @SerializedName("retailPrice")
        var retailPrice: Double? = null,// 零售价
        @SerializedName("maxRetailPrice")
        var maxRetailPrice: Double? = null,// 最高零售价
        @SerializedName("minRetailPrice")
        var minRetailPrice: Double? = null,// 最低零售价
        @SerializedName("tradePrice")
        val tradePrice: Double? = null,// 批发价
        @SerializedName("properties")
        var properties: String? = null,// 属性
        @SerializedName("remarks")
        val remarks: String? = null,//  备注
        @SerializedName("upperStock")
        val upperStock: Int? = null// 上限库存
) : Parcelable {
    // Reads values positionally, so each read must match the type and slot of the corresponding
    // write in writeToParcel; one missed or reordered line shifts every later field. Nullable
    // numbers use readValue with a safe cast: a null that writeValue stored comes back as null,
    // and "as? Int" yields null instead of throwing on a mismatched value. The two lists are
    // rebuilt with createTypedArrayList, using the GoodsPicture and GoodsSku companions as their
    // creators; a list written as null reads back as null.
    constructor(parcel: Parcel) : this(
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
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(GoodsPicture),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(GoodsSku),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    // Strings go through writeString, which records null as well, and nullable Int and Double
    // fields go through writeValue, which stores a type tag ahead of the value. For example,
    // isShelf = null writes only a null tag, and the constructor turns it back into null rather
    // than 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(bandCode)
        parcel.writeString(sysPrintCode)
        parcel.writeString(blank2)
        parcel.writeValue(goodsTotalsales)
        parcel.writeString(blank3)
        parcel.writeString(blank1)
        parcel.writeString(createUserName)
        parcel.writeString(industryCategoryCode)
        parcel.writeString(categoryName)
        parcel.writeValue(isShelf)
        parcel.writeString(indmerchCode)
        parcel.writeString(articlenumber)
        parcel.writeString(id)
        parcel.writeString(otherproperties)
        parcel.writeValue(totalstock)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        // writeTypedList writes the element count and then each picture through its own
        // writeToParcel; a null list is recorded so that createTypedArrayList returns null for it.
        parcel.writeTypedList(pictureList)
        parcel.writeString(goodscatName)
        parcel.writeString(goodscatCode)
        parcel.writeString(updateUserId)
        parcel.writeString(updateUserName)
        parcel.writeValue(costPrice)
        parcel.writeString(updateTime)
        parcel.writeString(categoryCode)
        parcel.writeValue(lowerStock)
        parcel.writeString(goodsStock)
        parcel.writeString(goodsType)
        parcel.writeString(commonSort)
        parcel.writeString(skuJson)
        parcel.writeString(goodsSkus)
        parcel.writeString(createTime)
        // Same typed-list encoding as pictureList, so the reader must use GoodsSku as the creator
        // at this exact position.
        parcel.writeTypedList(goodsSkuVOList)
        parcel.writeString(imageurl)
        parcel.writeString(tenantId)
        parcel.writeValue(commonStatus)
        parcel.writeString(goodsTitle)
        parcel.writeString(goodsCode)
        parcel.writeValue(isDel)
        parcel.writeValue(retailPrice)
        parcel.writeValue(maxRetailPrice)
        parcel.writeValue(minRetailPrice)
        parcel.writeValue(tradePrice)
        parcel.writeString(properties)
        parcel.writeString(remarks)
        parcel.writeValue(upperStock)
    }

    // Returns 0 because none of the fields hold a file descriptor or other special object that
    // Parcel needs to flag.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Android looks up by name
    // when it unparcels a GoodsDetailInfo.
    companion object CREATOR : Parcelable.Creator<GoodsDetailInfo> {
        /**
         * Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
         * wrote them.
         */
        override fun createFromParcel(parcel: Parcel): GoodsDetailInfo {
            return GoodsDetailInfo(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls for Parcel's array reading to
         * populate; size 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<GoodsDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
