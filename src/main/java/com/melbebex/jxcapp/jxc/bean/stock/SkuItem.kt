package com.melbebex.jxcapp.jxc.bean.stock

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewProp
import e.g.b.Gson
import e.g.b.q.SerializedName
import e.g.b.s.TypeToken

data class SkuItem(
    @SerializedName("skuAttribute")
    val skuAttribute: String? = null,//[{"attributeName":"1","values":["2"]},{"attributeName":"3","values":["4"]}]
    @SerializedName("costPrice")
    val costPrice: String? = null,//11.1111
    @SerializedName("stockNum")
    val stockNum: Int? = null,//11,
    @SerializedName("skuId")
    val skuId: Int? = null,//131,
){
    /**
     * 映射为商品类型接口要求的字符串
     */
    fun mapToPropString(): String {
        // skuAttribute is a JSON array like the field's sample; a null one gives an empty string.
        val props = Gson().fromJson<List<NewProp>>(this.skuAttribute,object :TypeToken<List<NewProp>>(){}.type)

        val list = arrayListOf<PropidsItem>()

        props?.forEach { source ->
            val target = PropidsItem()
            target.propName = source.attributeName
            // Only the first value of each attribute is kept; a null or empty values list leaves
            // propvName null.
            target.propvName = source.values?.firstOrNull()
            list.add(target)
        }


        // The sample attributes give "2,4"; a null value leaves an empty slot between commas.
        return list.map { it.propvName ?: "" }.joinToString(separator = ",")
    }

    /**
     * 映射为商品类型接口要求的参数
     */
    fun mapToPropIds(): String {
        val props = Gson().fromJson<List<NewProp>>(this.skuAttribute,object :TypeToken<List<NewProp>>(){}.type)

        val list = arrayListOf<PropidsItem>()

        props?.forEach { source ->
            val target = PropidsItem()
            target.propName = source.attributeName
            target.propvName = source.values?.firstOrNull()
            list.add(target)
        }


        return Gson().toJson(list).toString()
    }
}
