package com.melbebex.android.jxc.bean.home

import com.melbebex.android.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName

/**
 * 功能描述：搜索结果item
 */
data class SearchResultItem(
    @field:SerializedName("goodscatCode") val goodscatCode: String? = null,
    @field:SerializedName("goodsTotalsales") val goodsTotalsales: Int? = null,
    @field:SerializedName("updateUserName") val updateUserName: String? = null,
    @field:SerializedName("costPrice") val costPrice: Double? = null,
    @field:SerializedName("createUserName") val createUserName: String? = null,
    @field:SerializedName("updateTime") val updateTime: String? = null,
    @field:SerializedName("categoryCode") val categoryCode: String? = null,
    @field:SerializedName("lowerStock") val lowerStock: Int? = null,
    @field:SerializedName("isShelf") val isShelf: Int? = null,
    @field:SerializedName("goodsStock") val goodsStock: Int? = null,
    @field:SerializedName("commonSort") val commonSort: String? = null,
    @field:SerializedName("indmerchCode") val indmerchCode: String? = null,
    @field:SerializedName("imageurl") val imageurl: String? = null,
    @field:SerializedName("articlenumber") val articlenumber: String? = null,
    @field:SerializedName("commonStatus") val commonStatus: Int? = null,
    @field:SerializedName("goodsTitle") val goodsTitle: String? = null,
    @field:SerializedName("isDel") val isDel: Int? = null,
    @field:SerializedName("retailPrice") val retailPrice: Double? = null,
    @field:SerializedName("upperStock") val upperStock: Int? = null,
    @field:SerializedName("sysPrintCode") val sysPrintCode: String? = null,
    @field:SerializedName("skuList") val skuList: List<GoodsSkuBean>? = null,
    @field:SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
    @field:SerializedName("returnStatus") val returnStatus: String? = null,
    @field:SerializedName("orderTransactionMoney") val orderTransactionMoney: Double? = null,
    @field:SerializedName("orderRetailMoney") val orderRetailMoney: Double? = null,
    @field:SerializedName("articleNumber") val articleNumber: String? = null,
    @field:SerializedName("createTime") val createTime: String? = null,
    @field:SerializedName("orderSkuQty") val orderSkuQty: Int? = null,
    @field:SerializedName("transQty") val transQty: Int? = null,
    @field:SerializedName("imageUrl") val imageUrl: String? = null,
    @field:SerializedName("orderCode") val orderCode: String? = null,
    @field:SerializedName("goodsCode") val goodsCode: String? = null,
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("barcode") val barcode: String? = null,
    @field:SerializedName("goodsName") val goodsName: String? = null,
    @field:SerializedName("status") val status: Int? = null
)
