package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 *
 * 返回对象类
 * @param barcode 商品条形码
 * @param goodsName 商品名称
 * @param memberId 所属会员id
 * @param nickName 所属会员昵称
 * @param goodsTransactionPrice 销售单价
 * @param orderTransactionMoney 交易金额
 * @param articleNumber 商品货号
 * @param orderCode  订单号
 * @param goodsCode 商品代码
 * @param createTime 创建时间
 * @param orderSkuQty 可退数量
 * @param transQty 退货数量
 * @param imageUrl 商品图片URL
 * @param id 交易详单id
 * @param status 审核状态
 */
data class SalesReturnOrder(
        @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
        @SerializedName("orderTransactionMoney") val orderTransactionMoney: Double? = null,
        @SerializedName("articleNumber") val articleNumber: String? = null,
        @SerializedName("createTime") val createTime: String? = null,
        @SerializedName("orderSkuQty") val orderSkuQty: Int? = null,
        @SerializedName("transQty") val transQty: Int? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null,
        @SerializedName("orderCode") val orderCode: String? = null,
        @SerializedName("goodsCode") val goodsCode: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("barcode") val barcode: String? = null,
        @SerializedName("goodsName") val goodsName: String? = null,
        @SerializedName("memberId") val memberId: String? = null,
        @SerializedName("nickName") val nickName: String? = null,
        @SerializedName("status") val status: Int? = null
)
