package com.melbebex.android.jxc.bean.stock

import com.melbebex.android.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName

/**
 * 库存提醒对应的商品Bean类
 */
data class WarningGoods (
    //创建人用户id,创建人id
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
    //创建人名称
    @SerializedName("createUserName")
    val createUserName: String? = null,
    //成本价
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
    //商品id
    @SerializedName("id")
    val id: String? = null,
    //商品库存
    @SerializedName("stock")
    val stock: Int? = null,
    //商品条码
    @SerializedName("barcode")
    val barcode: String? = null,
    //商品名称
    @SerializedName("goodsName")
    val goodsName: String? = null,
    //商品sku编号
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("tradeprice")
    val tradeprice: Double? = null,
    @SerializedName("goodscatCode")
    val goodscatCode: String? = null,
    //修改人id
    @SerializedName("updateUserId")
    val updateUserId: String? = null,
    @SerializedName("propids")
    val propids: String? = null,
    //修改人姓名
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    //库存下限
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
