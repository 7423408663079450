package com.melbebex.android.jxc.bean.stock

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class SkuItem(
        @SerializedName("skuAttribute")
        val skuAttribute: String? = null,

        @SerializedName("costPrice")
        val costPrice: String? = null,

        @SerializedName("stockNum")
        val stockNum: Int? = null,

        @SerializedName("skuId")
        val skuId: Int? = null
) {
    /**
     * sku参数
     */
    fun mapToPropIds(): String {
        // skuAttribute holds a JSON array of NewProp (a null one gives "[]"); each prop yields one
        // PropidsItem, kept in the same order.
        val props = Gson().fromJson<List<NewProp>>(skuAttribute, object : TypeToken<List<NewProp>>() {}.type)
        val propIdsList = mutableListOf<PropidsItem>()
        props?.forEach { prop ->
            PropidsItem().apply {
                propName = prop.attributeName
                // Only the first value of each prop is kept; a null or empty values list leaves
                // propvName null.
                propvName = prop.values?.firstOrNull()
            }.let {
                propIdsList.add(it)
            }
        }
        //规格详情
        return Gson().toJson(propIdsList).toString()
    }

    /**
     * 组合sku参数
     */
    fun mapToPropString(): String {
        val props = Gson().fromJson<List<NewProp>>(skuAttribute, object : TypeToken<List<NewProp>>() {}.type)
        val propIdsList = mutableListOf<PropidsItem>()
        props?.forEach { prop ->
            PropidsItem().apply {
                propName = prop.attributeName
                propvName = prop.values?.firstOrNull()
            }.let {
                propIdsList.add(it)
            }
        }
        // A null propvName becomes an empty string so positions stay aligned, e.g. "red", null,
        // "L" give "red,,L".
        return propIdsList.map { item -> item.propvName ?: "" }.joinToString(",")
    }
}
