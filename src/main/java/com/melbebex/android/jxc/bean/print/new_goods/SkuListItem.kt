package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName as JsonField

/**
 * @ClassName      SkuListItem
 */
data class SkuListItem(
    @JsonField("isHighlighted")
    val isHighlighted: Boolean? = null,
    @JsonField("originalStock")
    val originalStock: Int? = null,
    @JsonField("excelSkuList")
    val excelSkuList: Any? = null,
    @JsonField("originalPrice")
    val originalPrice: String? = null,
    @JsonField("printCode")
    val printCode: String? = null,
    @JsonField("saleCount")
    val saleCount: Any? = null,
    @JsonField("skuAttributeList")
    val skuAttributeList: List<Any?>? = null,
    @JsonField("spuArticleNumber")
    val spuArticleNumber: String? = null,
    @JsonField("skuSnapshotId")
    val skuSnapshotId: Any? = null,
    @JsonField("productName")
    val productName: String? = null,
    @JsonField("errorMsg")
    val errorMsg: String? = null,
    @JsonField("skuAttribute")
    val skuAttribute: String? = null,
    @JsonField("articleNumber")
    val articleNumber: String? = null,
    @JsonField("rowNum")
    val rowNum: Any? = null,
    @JsonField("stockId")
    val stockId: Any? = null,
    @JsonField("id")
    val id: Int? = null,
    @JsonField("stock")
    val stock: Int? = null,
    @JsonField("barcode")
    val barcode: String? = null,
    @JsonField("retailPrice")
    val retailPrice: String? = null,
    @JsonField("skuPrintCode")
    val skuPrintCode: String? = null
)
