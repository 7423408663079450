package com.melbebex.jxcapp.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName

/**
 * Description:布签打印实体类
 */
data class GoodsPrintBean(
    @SerializedName("itemNumber")
    var itemNumber: String? = null,
    //组件  组合商品id (1单品，2组合)
    @SerializedName("component")
    var component: String? = null,
    @SerializedName("printModelType")
    var printModelType: String? = null, //模板  1 75*125  2 100*150  3 100*180
    //打印数量
    @SerializedName("printQty")
    var printQty: Int? = null,
    //颜色   系统属性组值
    @SerializedName("color")
    var color: String? = null,
    //尺寸   系统属性组值
    @SerializedName("size")
    var size: String? = null,
    //销售价
    @SerializedName("price")
    var price: String? = null,
    //1:启用,0不启用
    @SerializedName("printBarCodeType")
    var printBarCodeType: String? = null,
    @SerializedName("printQRCodeType")
    var printQRCodeType: String? = null,//1:启用,0不启用
    @SerializedName("productName")
    var productName: String? = null,
    @SerializedName("printCodeType")
    var printCodeType: String? =null //打印码类型 1商品编码2 sku码3网店条码
)
