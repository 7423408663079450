/*
 * Holds one goods record that Gson fills from the JSON keys named in each @SerializedName, and
 * lets that record pass between Android components as a Parcelable. writeToParcel writes the
 * properties one after another, and the Parcel constructor reads them back in the same order.
 * Nothing in the parcel names a field, so only the position of each value tells it apart. Adding,
 * removing or reordering a property means changing both lists the same way. The CREATOR companion
 * is the entry point the platform uses to rebuild an instance from a parcel.
 */
package com.melbebex.jxcapp.jxc.bean.home

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so an instance built with no arguments has only nulls. Only the
 * var properties can be changed after construction: the print code, article number, other
 * properties, barcode, name, SKU list, image URL, the three retail prices and the properties text.
 * Because this is a data class, equals, hashCode and copy cover every property.
 */
data class GoodsDetailInfo(
        // 创建用户id
        @SerializedName("createUserId")
        val createUserId: String? = null,
        // 品牌代码
        @SerializedName("bandCode")
        val bandCode: String? = null,
        // 二维码
        @SerializedName("sysPrintCode")
         var sysPrintCode: String? = null,
        // 通用--规格显示
        @SerializedName("blank2")
        val blank2: String? = null,
        // 商品总销量
        @SerializedName("goodsTotalsales")
        val goodsTotalsales: Int? = null,
        // 省份+365编号
        @SerializedName("blank3")
        val blank3: String? = null,
        //条码样式
        @SerializedName("blank1")
        val blank1: String? = null,
        // 创建用户姓名
        @SerializedName("createUserName")
        val createUserName: String? = null,
        // 行业分类代码
        @SerializedName("industryCategoryCode")
        val industryCategoryCode: String? = null,
        // 品别名称
        @SerializedName("categoryName")
        val categoryName: String? = null,
        // 是否上架
        @SerializedName("isShelf")
        val isShelf: Int? = null,
        // 商家代码
        @SerializedName("indmerchCode")
        val indmerchCode: String? = null,
        // 货号
        @SerializedName("articlenumber")
        var articlenumber: String? = null,
        // id
        @SerializedName("id")
        val id: String? = null,
        // 其它属性
        @SerializedName("otherproperties")
        var otherproperties: String? = null,
        // 总库存
        @SerializedName("totalstock")
        val totalstock: Int? = null,
        // 第三方条码
        @SerializedName("barcode")
        var barcode: String? = null,
        // 商品名称
        @SerializedName("goodsName")
        var goodsName: String? = null,
        // 商品图片
        @SerializedName("pictureList")
        val pictureList: List<GoodsPicture>? = null,
        // 商品品类名称
        @SerializedName("goodscatName")
        val goodscatName: String? = null,
        // 商品品类编号
        @SerializedName("goodscatCode")
        val goodscatCode: String? = null,
        // 编辑用户对应的id
        @SerializedName("updateUserId")
        val updateUserId: String? = null,
        // 编辑用户的姓名
        @SerializedName("updateUserName")
        val updateUserName: String? = null,
        // 成本价
        @SerializedName("costPrice")
        val costPrice: Double? = null,
        //编辑时间
        @SerializedName("updateTime")
        val updateTime: String? = null,
        //品别代码
        @SerializedName("categoryCode")
        val categoryCode: String? = null,
        // 报警库存下限
        @SerializedName("lowerStock")
        val lowerStock: Int? = null,
        @SerializedName("goodsStock")
        val goodsStock: String? = null,
        @SerializedName("goodsType")
        val goodsType: String? = null,
        // 通用--通用货品排序
        @SerializedName("commonSort")
        val commonSort: String? = null,
        // 通用--通用货品规格信息,JSON格式
        @SerializedName("skuJson")
        val skuJson: String? = null,
        // 通用--颜色尺码详情
        @SerializedName("goodsSkus")
        val goodsSkus: String? = null,
        //创建时间
        @SerializedName("createTime")
        val createTime: String? = null,
        // 货品颜色尺码列表
        @SerializedName("goodsSkuVOList")
        var goodsSkuVOList: List<GoodsSku>? = null,
        @SerializedName("imageurl")
         var imageurl: String? = null,
        // 租户编号
        @SerializedName("tenantId")
        val tenantId: String? = null,
        // 商品状态
        @SerializedName("commonStatus")
        val commonStatus: Int? = null,
        // 商品全称
        @SerializedName("goodsTitle")
        val goodsTitle: String? = null,
        // 商品编号
        @SerializedName("goodsCode")
        val goodsCode: String? = null,
        // 是否删除
        @SerializedName("isDel")
        val isDel: Int? = null,
        // 零售价
        @SerializedName("retailPrice")
        var retailPrice: Double? = null,
        // 最大零售价
        @SerializedName("maxRetailPrice")
        var maxRetailPrice: Double? = null,
        // 最小零售价
        @SerializedName("minRetailPrice")
        var minRetailPrice: Double? = null,
        // 批发价
        @SerializedName("tradePrice")
        val tradePrice: Double? = null,
        // 商品属性
        @SerializedName("properties")
        var properties: String? = null,
        // 商品备注
        @SerializedName("remarks")
        val remarks: String? = null,
        // 报警库存上限
        @SerializedName("upperStock")
        val upperStock: Int? = null
) : Parcelable {

    // Reads the parcel written by writeToParcel and passes each value to the primary constructor
    // by position. Each read call must match the kind of write at the same position. For example,
    // the fifth value is goodsTotalsales, which was written with writeValue, so it is read with
    // readValue and cast with as? Int. If this were readString instead, the fifth value and every
    // value after it would be misread.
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
            parcel.createTypedArrayList(GoodsPicture.CREATOR),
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
            parcel.createTypedArrayList(GoodsSku.CREATOR),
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
            parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes strings with writeString, which also accepts null. readString later returns that
        // null unchanged.
        parcel.writeString(createUserId)
        parcel.writeString(bandCode)
        parcel.writeString(sysPrintCode)
        parcel.writeString(blank2)
        // Nullable Int and Double values go through writeValue, which records a type tag. An
        // absent count therefore comes back as null, not as 0, and as? turns it back into the
        // boxed type.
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
        // writeTypedList writes a length of -1 for a null list. createTypedArrayList turns that
        // back into null, while an empty list comes back as an empty list. Each GoodsPicture is
        // rebuilt by its own CREATOR.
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
        // The SKU list uses the same typed-list format as the pictures and is rebuilt with
        // GoodsSku.CREATOR. goodsSkus, written just above it, is a plain string and is a separate
        // value.
        parcel.writeTypedList(goodsSkuVOList)
        parcel.writeString(imageurl)
        parcel.writeString(tenantId)
        parcel.writeValue(commonStatus)
        parcel.writeString(goodsTitle)
        parcel.writeString(goodsCode)
        parcel.writeValue(isDel)
        // Writes the four prices in this order: retail, maximum retail, minimum retail, trade.
        // They match four Double reads at the same positions in the Parcel constructor.
        parcel.writeValue(retailPrice)
        parcel.writeValue(maxRetailPrice)
        parcel.writeValue(minRetailPrice)
        parcel.writeValue(tradePrice)
        parcel.writeString(properties)
        parcel.writeString(remarks)
        // upperStock is the last value written. It must also stay the last value read, or the
        // constructor reads past the data.
        parcel.writeValue(upperStock)
    }

    // Returns 0 because the parcel holds only strings, boxed numbers and typed lists, with no file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // A companion object named CREATOR becomes a static field called CREATOR on GoodsDetailInfo.
    // Parcelable classes must have such a field for the platform to find their Creator.
    companion object CREATOR : Parcelable.Creator<GoodsDetailInfo> {
        /**
         * Hands the parcel to the secondary constructor, so reading starts from the parcel's
         * current position.
         */
        override fun createFromParcel(parcel: Parcel): GoodsDetailInfo {
            return GoodsDetailInfo(parcel)
        }

        /**
         * Returns an array whose slots are all null, sized for the caller. The caller then fills
         * the slots with instances from createFromParcel.
         */
        override fun newArray(size: Int): Array<GoodsDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
