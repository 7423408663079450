package com.melbebex.android.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName

/**
 * @desc 采购退货单，商品
 */
data class PurchaseReturnOrder(
    @SerializedName(value = "supplierName")
    val supplierName: String? = null,

    @SerializedName(value = "supplierCode")
    val supplierId: String? = null,

    // 商品交易价格
    @SerializedName(value = "goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,

    // 订单总成交金额
    @SerializedName(value = "orderTransactionMoney")
    val orderTransactionMoney: Double? = null,

    // 货号
    @SerializedName(value = "articleNumber")
    val articleNumber: String? = null,

    // 创建时间
    @SerializedName(value = "createTime")
    val createTime: String? = null,

    // 订单SKU数量
    @SerializedName(value = "orderSkuQty")
    val orderSkuQty: Int? = null,

    // 交易数量
    @SerializedName(value = "transQty")
    val transQty: Int? = null,

    @SerializedName(value = "imageUrl")
    val imageUrl: String? = null,

    @SerializedName(value = "orderCode")
    val orderCode: String? = null,

    // 商品编码
    @SerializedName(value = "goodsCode")
    val goodsCode: String? = null,

    @SerializedName(value = "id")
    val id: String? = null,

    // 商品条形码
    @SerializedName(value = "barcode")
    val barcode: String? = null,

    @SerializedName(value = "goodsName")
    val goodsName: String? = null,

    @SerializedName(value = "status")
    val status: Int? = null
)
