/*
 * Models goods as returned by a remote query and converts them into the Parcelable
 * InventoryGoodsBeanDetail. The conversion builds one InventoryGoodsSkuDetail for each entry of
 * sku, copies the goods-level barcode, article number and id into each one, and then wraps the
 * list together with the goods fields.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import com.google.gson.annotations.SerializedName

data class InventoryGoodsItemDetailV0(
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("subCategoryId")
        val subCategoryId: Any? = null,
        @SerializedName("sku")
        val sku: List<SkuItem?>? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("categoryId")
        val categoryId: Int? = null,
        @SerializedName("isShelf")
        val isShelf: Int? = null
) {

    // 转换为本地商品实体
    fun mapToNativeGoodsItemDetail(): InventoryGoodsBeanDetail {
        return run {
            val skuLst = arrayListOf<InventoryGoodsSkuDetail>()
            // A null sku list produces an empty SKU list, not null. A null element still adds an
            // entry that carries the goods-level barcode, article number and id.
            sku?.forEach {
                skuLst.add(InventoryGoodsSkuDetail(
                        goodsSkuBarcode = barcode,
                        goodsSkuArticleNumber = articleNumber,
                        cost_price = it?.costPrice?.toDouble(),
                        skuNum = it?.stockNum,
                        skuCode = it?.skuId.toString(),
                        goodsBaseInfoId = id.toString(),
                        propIds = it?.mapToPropIds(),
                        properties = it?.mapToPropString()
                ))
            }
            // The single id fills both goodsId and goodsCode. categoryId and subCategoryId are
            // converted to strings for the two category code fields.
            InventoryGoodsBeanDetail(articleNumber = articleNumber, goodsId = id.toString(),
                    goodsCode = id.toString(),
                    barcode = barcode, imageUrl = imageUrl, goodsName = name, isShelf = isShelf,
                    categoryCode = categoryId.toString(), goodsCatCode = subCategoryId.toString(),

                    inventoryBillGoodsSkuDetailVO = skuLst)
        }
    }

}
