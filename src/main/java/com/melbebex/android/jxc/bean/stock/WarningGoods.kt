package com.melbebex.android.jxc.bean.stock

import com.melbebex.android.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName as Json

/**
 * 库存提醒对应的商品Bean类
 */
data class WarningGoods (
    //创建人用户id,创建人id
    @Json("createUserId")
    val createUserId: String? = null,
    @Json("bandCode")
    val bandCode: String? = null,
    @Json("blank2")
    val blank2: String? = null,
    @Json("blank3")
    val blank3: String? = null,
    @Json("blank1")
    val blank1: String? = null,
    @Json("goodsskuTotalsales")
    val goodsskuTotalsales: Int? = null,
    //创建人名称
    @Json("createUserName")
    val createUserName: String? = null,
    //成本价
    @Json("costprice")
    val costprice: Double? = null,
    @Json("goodsSkuMonthlySales")
    val goodsSkuMonthlySales: Any? = null,
    @Json("indmerchCode")
    val indmerchCode: String? = null,
    @Json("retailprice")
    val retailprice: Double? = null,
    @Json("articlenumber")
    val articlenumber: String? = null,
    //商品id
    @Json("id")
    val id: String? = null,
    //商品库存
    @Json("stock")
    val stock: Int? = null,
    //商品条码
    @Json("barcode")
    val barcode: String? = null,
    //商品名称
    @Json("goodsName")
    val goodsName: String? = null,
    //商品sku编号
    @Json("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @Json("tradeprice")
    val tradeprice: Double? = null,
    @Json("goodscatCode")
    val goodscatCode: String? = null,
    //修改人id
    @Json("updateUserId")
    val updateUserId: String? = null,
    @Json("propids")
    val propids: String? = null,
    //修改人姓名
    @Json("updateUserName")
    val updateUserName: String? = null,
    @Json("updateTime")
    val updateTime: String? = null,
    @Json("categoryCode")
    val categoryCode: String? = null,
    //库存下限
    @Json("lowerStock")
    val lowerStock: Int? = null,
    @Json("storeId")
    val storeId: String? = null,
    @Json("goodsSkuStock")
    val goodsSkuStock: Int? = null,
    @Json("commonSort")
    val commonSort: String? = null,
    @Json("createTime")
    val createTime: String? = null,
    @Json("imageurl")
    val imageurl: String? = null,
    @Json("propstring")
    val propstring: String? = null,
    @Json("commonStatus")
    val commonStatus: Int? = null,
    @Json("goodsCode")
    val goodsCode: String? = null,
    @Json("goodsSkuName")
    val goodsSkuName: String? = null,
    @Json("isDel")
    val isDel: Int? = null,
    @Json("upperStock")
    val upperStock: Int? = null,
    @Json("sysPrintCode")
    val sysPrintCode: String? = null,
    @Json("skuList")
    val skuList: List<GoodsSkuBean>? = null
)
