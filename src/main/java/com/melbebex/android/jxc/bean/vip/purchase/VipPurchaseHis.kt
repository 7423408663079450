/*
 * Holds one purchase-history row parsed by Gson. Calling formSelf rewrites propString in place: a
 * JSON array of NewProp becomes one comma-joined string of every prop's values. After that call
 * the JSON form is gone.
 */
package com.melbebex.android.jxc.bean.vip.purchase

import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class VipPurchaseHis(
    @SerializedName("goodsArticleNumber") val goodsArticleNumber: String? = null,
    @SerializedName("propString") var propString: String? = null,
    @SerializedName("goodsPic") val goodsPic: String? = null,
    @SerializedName("createTime") val createTime: String? = null,
    @SerializedName("goodsName") val goodsName: String? = null,
    @SerializedName("id") val id: String? = null
) {

    //格式化
    fun formSelf() {
        // Gson returns null when propString is null or empty, so propString ends up as an empty
        // string.
        val spuProps: List<NewProp>? =
            Gson().fromJson(propString, object : TypeToken<List<NewProp>>() {}.type)

        //商品属性则获取
        var newPropDesc = ""
        if (null != spuProps) {
            var propVal = ""
            for (prop in spuProps) {
                prop.values?.let { values ->
                    for (value in values) {
                        // Each value gets a trailing comma, so values 红 and L give "红,L,".
                        propVal += "${value},"
                    }
                }
            }
            newPropDesc = propVal
        }

        // Cutting the last character drops the final comma, so "红,L," becomes "红,L".
        propString =
            if (newPropDesc.isNullOrEmpty()) "" else newPropDesc.substring(0, newPropDesc.length - 1)
    }
}
