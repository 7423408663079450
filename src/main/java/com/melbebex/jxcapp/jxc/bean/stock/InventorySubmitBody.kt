/*
 * Carries the SKU and SPU totals, a remark and the per-item count rows of a stock-count
 * submission. mapToJsonObject copies them into a k_2 object, with one nested k_2 per row collected
 * in an f_2 array.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import e.g.b.f_2
import e.g.b.k_2

/**
 * 提交盘点入参
 */
data class InventorySubmitBody(
        var goodsSkuQty: Int? = null,
        var goodsSpuQty: Int? = null,
        var inventoryDetailModel: List<InventoryParams>? = null,
        var remark: String? =null
) {
    /**
     * 转换为提交用的 JSON 对象（含盘点明细数组）
     */
    fun mapToJsonObject() = k_2().apply {
        val jsonArray = f_2()
        a("goodsSkuQty", goodsSkuQty)
        a("goodsSpuQty", goodsSpuQty)
        a("remark", remark)
        // When inventoryDetailModel is null, no rows are added. The empty array is still stored
        // under "inventoryDetailModel" below.
        inventoryDetailModel?.forEach { inventoryParams ->
            val jsonInventoryParams = k_2().apply {
                a("afterQty", inventoryParams.afterQty)
                a("preQty", inventoryParams.preQty)
                a("skuId", inventoryParams.skuId)
                a("productId", inventoryParams.productId)
            }
            jsonArray.a(jsonInventoryParams)
        }
        a("inventoryDetailModel", jsonArray)
    }
}
