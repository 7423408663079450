package com.melbebex.android.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName

/**
 * 打印内容
 */
data class GoodsPrintBean(
        @SerializedName("itemNumber")
        var itemNumber: String? = null,
        @SerializedName("component")
        var component: String? = null,
        @SerializedName("printModelType")
        var printModelType: String? = null,
        @SerializedName("printQty")
        var printQty: Int? = null,
        @SerializedName("color")
        var color: String? = null,
        @SerializedName("size")
        var size: String? = null,
        @SerializedName("price")
        var price: String? = null,
        @SerializedName("printBarCodeType")
        var printBarCodeType: String? = null,
        @SerializedName("printQRCodeType")
        var printQRCodeType: String? = null,
        @SerializedName("productName")
        var productName: String? = null,
        @SerializedName("printCodeType")
        var printCodeType: String? = null
)
