/*
 * Holds one purchase-history row parsed by Gson. formSelf turns the JSON prop list in propString
 * into a comma-joined string of all prop values. Afterwards propString no longer holds JSON.
 */
package com.melbebex.jxcapp.jxc.bean.vip.purchase

import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewProp
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * 会员购买历史信息
 */
data class VipPurchaseHis(
    /**
     * 商品货号
     */
    @SerializedName("goodsArticleNumber")
    val goodsArticleNumber: String? = null,
    /**
     * 属性字符串
     */
    @SerializedName("propString")
    var propString: String? = null,
    /**
     * 商品图片
     */
    @SerializedName("goodsPic")
    val goodsPic: String? = null,
    /**
     * 创建时间
     */
    @SerializedName("createTime")
    val createTime: String? = null,
    /**
     * 商品名称
     */
    @SerializedName("goodsName")
    val goodsName: String? = null,
    /**
     * ID
     */
    @SerializedName("id")
    val id: String? = null
) {
    /**
     * 将属性 JSON 解析后，把所有属性值拼接为逗号分隔的字符串
     */
    fun formSelf() {
        val listType = object : TypeToken<List<NewProp>>() {

        }.type

        // A null propString makes Gson return null, which the safe call below skips.
        val map = Gson().fromJson<List<NewProp>>(propString, listType)

        var p = ""

        map?.map {
            it.values?.map {
                // Every value gets a trailing comma, so "red" and "XL" give "red,XL,".
                p += it + ","
            }
        }

        // Drops the last comma, giving "red,XL". If there were no values, propString becomes an
        // empty string.
        propString = if (p.isNullOrEmpty()) p else p.substring(startIndex = 0, endIndex = p.length - 1)
    }
}
