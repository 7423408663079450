/*
 * Holds one goods record decoded by Gson from JSON, with its SKU entries and warning strategy kept
 * as nested types. Every property is nullable and defaults to null, so a key missing from the JSON
 * leaves that property null and each read must be null-checked.
 */
package com.melbebex.jxcapp.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

data class NewGoodsInfo(

	@field:SerializedName("skuList")
	val skuList: List<SkuListItem?>? = null,

	@field:SerializedName("minOriginalPrice")
	val minOriginalPrice: String? = null,

	@field:SerializedName("remark")
	val remark: String? = null,

	@field:SerializedName("categoryName")
	val categoryName: String? = null,

	@field:SerializedName("isGoodsScanner")
	val isGoodsScanner: Boolean? = null,

	@field:SerializedName("isShelf")
	val isShelf: Int? = null,

	@field:SerializedName("subCategoryName")
	val subCategoryName: String? = null,

	@field:SerializedName("articleNumber")
	val articleNumber: String? = null,

	@field:SerializedName("imageUrl")
	val imageUrl: String? = null,

	@field:SerializedName("warnStrategy")
	val warnStrategy: WarnStrategy? = null,

	@field:SerializedName("alias")
	val alias: String? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("spuAttributeList")
	val spuAttributeList: List<Any?>? = null,

	@field:SerializedName("stock")
	val stock: Int? = null,

	@field:SerializedName("barcode")
	val barcode: String? = null,

	@field:SerializedName("snapshotId")
	val snapshotId: Any? = null,

	@field:SerializedName("maxOriginalPrice")
	val maxOriginalPrice: String? = null,

	@field:SerializedName("printCode")
	val printCode: String? = null,

	@field:SerializedName("saleCount")
	val saleCount: Int? = null,

	@field:SerializedName("priceType")
	val priceType: Int? = null,

	@field:SerializedName("updateTime")
	val updateTime: String? = null,

	@field:SerializedName("subCategoryId")
	val subCategoryId: Any? = null,

	@field:SerializedName("minRetailPrice")
	val minRetailPrice: String? = null,

	@field:SerializedName("createTime")
	val createTime: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("spu")
	val spu: String? = null,

	@field:SerializedName("updator")
	val updator: String? = null,

	@field:SerializedName("maxRetailPrice")
	val maxRetailPrice: String? = null,

	@field:SerializedName("categoryId")
	val categoryId: Int? = null
)
