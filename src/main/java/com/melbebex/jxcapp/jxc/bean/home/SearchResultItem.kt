package com.melbebex.jxcapp.jxc.bean.home

import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName

/**
 * 商品搜索返回实体类
 */
data class SearchResultItem(
        @SerializedName("goodscatCode")
        val goodscatCode: String? = null,
        @SerializedName("goodsTotalsales")
        val goodsTotalsales: Int? = null,
        @SerializedName("updateUserName")
        val updateUserName: String? = null,
        @SerializedName("costPrice")
        val costPrice: Double? = null,
        @SerializedName("createUserName")
        val createUserName: String? = null,
        @SerializedName("updateTime")
        val updateTime: String? = null,
        @SerializedName("categoryCode")
        val categoryCode: String? = null,
        @SerializedName("lowerStock")
        val lowerStock: Int? = null,
        @SerializedName("isShelf")
        val isShelf: Int? = null,
        @SerializedName("goodsStock")
        val goodsStock: Int? = null,
        @SerializedName("commonSort")
        val commonSort: String? = null,
        @SerializedName("indmerchCode")
        val indmerchCode: String? = null,
        @SerializedName("imageurl")
        val imageurl: String? = null,
        @SerializedName("articlenumber")
        val articlenumber: String? = null,
        @SerializedName("commonStatus")
        val commonStatus: Int? = null,
        @SerializedName("goodsTitle")
        val goodsTitle: String? = null,
        @SerializedName("isDel")
        val isDel: Int? = null,
        @SerializedName("retailPrice")
        val retailPrice: Double? = null,
        @SerializedName("upperStock")
        val upperStock: Int? = null,
        @SerializedName("sysPrintCode")
        val sysPrintCode: String? = null,
        @SerializedName("skuList")
        val skuList: List<GoodsSkuBean>? = null,
        @SerializedName("goodsTransactionPrice")
        val goodsTransactionPrice: Double? = null,
        @SerializedName("returnStatus")
        val returnStatus: String? = null,
        @SerializedName("orderTransactionMoney")
        val orderTransactionMoney: Double? = null,
        @SerializedName("orderRetailMoney")
        val orderRetailMoney: Double? = null,
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("createTime")
        val createTime: String? = null,
        @SerializedName("orderSkuQty")
        val orderSkuQty: Int? = null,
        @SerializedName("transQty")
        val transQty: Int? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("orderCode")
        val orderCode: String? = null,
        @SerializedName("goodsCode")
        val goodsCode: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("goodsName")
        val goodsName: String? = null,
        @SerializedName("status")
        val status: Int? = null
)
