package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

/**
 * @ClassName      SkuListItem
 */
data class SkuListItem(
    @SerializedName("isHighlighted")
    val isHighlighted: Boolean? = null,
    @SerializedName("originalStock")
    val originalStock: Int? = null,
    @SerializedName("excelSkuList")
    val excelSkuList: Any? = null,
    @SerializedName("originalPrice")
    val originalPrice: String? = null,
    @SerializedName("printCode")
    val printCode: String? = null,
    @SerializedName("saleCount")
    val saleCount: Any? = null,
    @SerializedName("skuAttributeList")
    val skuAttributeList: List<Any?>? = null,
    @SerializedName("spuArticleNumber")
    val spuArticleNumber: String? = null,
    @SerializedName("skuSnapshotId")
    val skuSnapshotId: Any? = null,
    @SerializedName("productName")
    val productName: String? = null,
    @SerializedName("errorMsg")
    val errorMsg: String? = null,
    @SerializedName("skuAttribute")
    val skuAttribute: String? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("rowNum")
    val rowNum: Any? = null,
    @SerializedName("stockId")
    val stockId: Any? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("stock")
    val stock: Int? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("retailPrice")
    val retailPrice: String? = null,
    @SerializedName("skuPrintCode")
    val skuPrintCode: String? = null
)
