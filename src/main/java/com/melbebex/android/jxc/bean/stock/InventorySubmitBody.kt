/*
 * Collects the data for submitting a new inventory count and turns it into a Gson JsonObject
 * request body.
 */
package com.melbebex.android.jxc.bean.stock

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Describe:
 * 新增盘点单提交body
 */
data class InventorySubmitBody(
        var goodsSkuQty: Int? = null,
        var goodsSpuQty: Int? = null,
        var inventoryDetailModel: List<InventoryParams>? = null,
        var remark: String? = null){
    /**
     * Gson stores a null argument to addProperty as JSON null, so unset fields are still sent with
     * null values.
     */
    fun mapToJsonObject(): JsonObject? {
        val jsonObject = JsonObject()
        val jsonArray = JsonArray()

        jsonObject.addProperty("goodsSkuQty", goodsSkuQty)
        jsonObject.addProperty("goodsSpuQty", goodsSpuQty)
        jsonObject.addProperty("remark", remark)

        // When inventoryDetailModel is null no entries are added, yet the empty array is still
        // attached, so the body always contains inventoryDetailModel, as [] in that case.
        inventoryDetailModel?.map {
            val inventoryParams = JsonObject()
            inventoryParams.addProperty("afterQty", it.afterQty)
            inventoryParams.addProperty("preQty", it.preQty)
            inventoryParams.addProperty("skuId", it.skuId)
            inventoryParams.addProperty("productId", it.productId)
            jsonArray.add(inventoryParams)
        }

        jsonObject.add("inventoryDetailModel", jsonArray)
        return jsonObject
    }
}
