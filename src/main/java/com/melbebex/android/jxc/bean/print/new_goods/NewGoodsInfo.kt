package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * keys, and readers must null-check each field. Elements of skuList may themselves be null. Prices
 * are kept as strings, with min and max pairs bounding a range, and snapshotId and subCategoryId
 * are typed Any?, so callers must convert before doing arithmetic or comparisons.
 */
data class NewGoodsInfo(@JsonName("skuList") val skuList: List<SkuListItem?>? = null,

                        @JsonName("minOriginalPrice") val minOriginalPrice: String? = null,

                        @JsonName("remark") val remark: String? = null,

                        @JsonName("categoryName") val categoryName: String? = null,

                        @JsonName("isGoodsScanner") val isGoodsScanner: Boolean? = null,

                        @JsonName("isShelf") val isShelf: Int? = null,

                        @JsonName("subCategoryName") val subCategoryName: String? = null,

                        @JsonName("articleNumber") val articleNumber: String? = null,

                        @JsonName("imageUrl") val imageUrl: String? = null,

                        @JsonName("warnStrategy") val warnStrategy: WarnStrategy? = null,

                        @JsonName("alias") val alias: String? = null,

                        @JsonName("id") val id: Int? = null,

                        @JsonName("spuAttributeList") val spuAttributeList: List<Any?>? = null,

                        @JsonName("stock") val stock: Int? = null,

                        @JsonName("barcode") val barcode: String? = null,

                        @JsonName("snapshotId") val snapshotId: Any? = null,

                        @JsonName("maxOriginalPrice") val maxOriginalPrice: String? = null,

                        @JsonName("printCode") val printCode: String? = null,

                        @JsonName("saleCount") val saleCount: Int? = null,

                        @JsonName("priceType") val priceType: Int? = null,

                        @JsonName("updateTime") val updateTime: String? = null,

                        @JsonName("subCategoryId") val subCategoryId: Any? = null,

                        @JsonName("minRetailPrice") val minRetailPrice: String? = null,

                        @JsonName("createTime") val createTime: String? = null,

                        @JsonName("name") val name: String? = null,

                        @JsonName("spu") val spu: String? = null,

                        @JsonName("updator") val updator: String? = null,

                        @JsonName("maxRetailPrice") val maxRetailPrice: String? = null,

                        @JsonName("categoryId") val categoryId: Int? = null)
