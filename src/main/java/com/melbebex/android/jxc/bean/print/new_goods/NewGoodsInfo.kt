/*
 * Holds one goods record parsed by Gson from JSON. Each property is bound to the key in its
 * SerializedName annotation, so Kotlin names can change without breaking parsing. Nested JSON maps
 * to SkuListItem and WarnStrategy objects, and the record is read-only once built because every
 * property is a val.
 */
package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so Kotlin emits a no-argument constructor that
 * Gson uses. Absent keys stay null, so callers must null-check each field, including each skuList
 * element. Prices arrive as String and are not parsed here. isShelf is an Int while isGoodsScanner
 * is a Boolean. Any-typed fields get whatever Gson builds for untyped JSON, such as maps, strings
 * or Double numbers.
 */
data class NewGoodsInfo(@SerializedName("skuList") val skuList: List<SkuListItem?>? = null,

                        @SerializedName("minOriginalPrice") val minOriginalPrice: String? = null,

                        @SerializedName("remark") val remark: String? = null,

                        @SerializedName("categoryName") val categoryName: String? = null,

                        @SerializedName("isGoodsScanner") val isGoodsScanner: Boolean? = null,

                        @SerializedName("isShelf") val isShelf: Int? = null,

                        @SerializedName("subCategoryName") val subCategoryName: String? = null,

                        @SerializedName("articleNumber") val articleNumber: String? = null,

                        @SerializedName("imageUrl") val imageUrl: String? = null,

                        @SerializedName("warnStrategy") val warnStrategy: WarnStrategy? = null,

                        @SerializedName("alias") val alias: String? = null,

                        @SerializedName("id") val id: Int? = null,

                        @SerializedName("spuAttributeList") val spuAttributeList: List<Any?>? = null,

                        @SerializedName("stock") val stock: Int? = null,

                        @SerializedName("barcode") val barcode: String? = null,

                        @SerializedName("snapshotId") val snapshotId: Any? = null,

                        @SerializedName("maxOriginalPrice") val maxOriginalPrice: String? = null,

                        @SerializedName("printCode") val printCode: String? = null,

                        @SerializedName("saleCount") val saleCount: Int? = null,

                        @SerializedName("priceType") val priceType: Int? = null,

                        @SerializedName("updateTime") val updateTime: String? = null,

                        @SerializedName("subCategoryId") val subCategoryId: Any? = null,

                        @SerializedName("minRetailPrice") val minRetailPrice: String? = null,

                        @SerializedName("createTime") val createTime: String? = null,

                        @SerializedName("name") val name: String? = null,

                        @SerializedName("spu") val spu: String? = null,

                        @SerializedName("updator") val updator: String? = null,

                        @SerializedName("maxRetailPrice") val maxRetailPrice: String? = null,

                        @SerializedName("categoryId") val categoryId: Int? = null)
