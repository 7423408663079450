package com.melbebex.android.jxc.bean.home

import com.melbebex.android.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName as c_2

/**
 * 功能描述：搜索结果item
 */
data class SearchResultItem(
    @field:c_2("goodscatCode") val goodscatCode: String? = null,
    @field:c_2("goodsTotalsales") val goodsTotalsales: Int? = null,
    @field:c_2("updateUserName") val updateUserName: String? = null,
    @field:c_2("costPrice") val costPrice: Double? = null,
    @field:c_2("createUserName") val createUserName: String? = null,
    @field:c_2("updateTime") val updateTime: String? = null,
    @field:c_2("categoryCode") val categoryCode: String? = null,
    @field:c_2("lowerStock") val lowerStock: Int? = null,
    @field:c_2("isShelf") val isShelf: Int? = null,
    @field:c_2("goodsStock") val goodsStock: Int? = null,
    @field:c_2("commonSort") val commonSort: String? = null,
    @field:c_2("indmerchCode") val indmerchCode: String? = null,
    @field:c_2("imageurl") val imageurl: String? = null,
    @field:c_2("articlenumber") val articlenumber: String? = null,
    @field:c_2("commonStatus") val commonStatus: Int? = null,
    @field:c_2("goodsTitle") val goodsTitle: String? = null,
    @field:c_2("isDel") val isDel: Int? = null,
    @field:c_2("retailPrice") val retailPrice: Double? = null,
    @field:c_2("upperStock") val upperStock: Int? = null,
    @field:c_2("sysPrintCode") val sysPrintCode: String? = null,
    @field:c_2("skuList") val skuList: List<GoodsSkuBean>? = null,
    @field:c_2("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
    @field:c_2("returnStatus") val returnStatus: String? = null,
    @field:c_2("orderTransactionMoney") val orderTransactionMoney: Double? = null,
    @field:c_2("orderRetailMoney") val orderRetailMoney: Double? = null,
    @field:c_2("articleNumber") val articleNumber: String? = null,
    @field:c_2("createTime") val createTime: String? = null,
    @field:c_2("orderSkuQty") val orderSkuQty: Int? = null,
    @field:c_2("transQty") val transQty: Int? = null,
    @field:c_2("imageUrl") val imageUrl: String? = null,
    @field:c_2("orderCode") val orderCode: String? = null,
    @field:c_2("goodsCode") val goodsCode: String? = null,
    @field:c_2("id") val id: String? = null,
    @field:c_2("barcode") val barcode: String? = null,
    @field:c_2("goodsName") val goodsName: String? = null,
    @field:c_2("status") val status: Int? = null
)
