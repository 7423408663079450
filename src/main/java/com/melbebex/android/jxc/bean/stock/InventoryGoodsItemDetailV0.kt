/*
 * Converts a goods item as received in JSON into the InventoryGoodsBeanDetail used elsewhere. Each
 * entry of sku becomes an InventoryGoodsSkuDetail that repeats the goods-level barcode, article
 * number and id.
 */
package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName

data class InventoryGoodsItemDetailV0(
    /**
     * 货号
     */
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    /**
     * 图片url
     */
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    /**
     * 商品名称
     */
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    /**
     * 商品分类ID(cat_code)
     */
    @SerializedName("subCategoryId")
    val subCategoryId: Any? = null,
    /**
     * 商品规格
     */
    @SerializedName("sku")
    val sku: List<SkuItem?>? = null,
    /**
     * 条形码
     */
    @SerializedName("barcode")
    val barcode: String? = null,
    /**
     * 商品分类ID
     */
    @SerializedName("categoryId")
    val categoryId: Int? = null,
     /**
     * 是否上架
     */
    @SerializedName("isShelf")
    val isShelf:  Int? = null,

) {
    fun mapToNativeGoodsItemDetail(): InventoryGoodsBeanDetail {

        // A null sku yields an empty list, not null. A null entry still adds a detail whose
        // SKU-derived fields are null and whose goodsSkuCode is the text "null".
        val skuList = ArrayList<InventoryGoodsSkuDetail>()
        sku?.forEach { item ->
            skuList.add(
                InventoryGoodsSkuDetail(
                barcode = barcode,
                articleNumber = articleNumber,
                goodsCostPrice = item?.costPrice?.toDouble(),
                skuStock =item?.stockNum,
                goodsSkuCode = item?.skuId.toString(),
                goodsSpuCode = id.toString(),
                propIds = item?.mapToPropIds(),
                propString = item?.mapToPropString()
            )
            )

        }

        // Ids are converted with toString, so id 42 becomes "42" for both goodsId and goodsCode,
        // and a null id or category becomes "null". costPrice stays unset here because prices are
        // carried on each SKU.
        return InventoryGoodsBeanDetail(
            goodsId = id.toString(),
            goodsCode = id.toString(),
            articleNumber = articleNumber,
            barcode = barcode,
            imageUrl = imageUrl,
            goodsName = name,
            goodsCatCode = subCategoryId.toString(),
            categoryCode = categoryId.toString(),
            isShelf = isShelf,
            inventoryBillGoodsSkuDetailVO = skuList
        )
    }
}
