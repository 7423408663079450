/*
 * Holds one goods SKU record read from JSON with Gson. Each property is bound to the JSON key of
 * the same name through @SerializedName, so renaming a Kotlin property leaves the wire format
 * unchanged. The class has no logic of its own: callers read the nullable fields directly, and
 * skuList carries further GoodsSkuBean entries nested inside the record.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter defaults to null, so Kotlin also emits a no-argument constructor
 * that Gson can use, and any key missing from the JSON leaves its property null instead of
 * failing. Numeric fields are nullable boxed Int or Double, so readers must handle null, and a
 * fractional JSON number such as 1.5 in an Int field makes Gson throw. goodsSkuMonthlySales is
 * typed Any, so Gson fills it with whatever shape the JSON holds, for example a Double for 12 or a
 * map for an object.
 */
data class WarningGoods(
    @SerializedName("createUserId")
    val createUserId: String? = null,
    @SerializedName("bandCode")
    val bandCode: String? = null,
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
    val goodsSkuMonthlySales: Any? = null,
    @SerializedName("indmerchCode")
    val indmerchCode: String? = null,
    @SerializedName("retailprice")
    val retailprice: Double? = null,
    @SerializedName("articlenumber")
    val articlenumber: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("stock")
    val stock: Int? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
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
    val propids: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("lowerStock")
    val lowerStock: Int? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("goodsSkuStock")
    val goodsSkuStock: Int? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("imageurl")
    val imageurl: String? = null,
    @SerializedName("propstring")
    val propstring: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("goodsSkuName")
    val goodsSkuName: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("upperStock")
    val upperStock: Int? = null,
    @SerializedName("sysPrintCode")
    val sysPrintCode: String? = null,
    @SerializedName("skuList")
    val skuList: List<GoodsSkuBean>? = null
)
