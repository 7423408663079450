/*
 * Holds one property value entry, read by Gson from the tenantId, id and value keys, with a local
 * checkbox flag.
 */
package com.melbebex.jxcapp.jxc.bean.vip.prop

import com.google.gson.annotations.SerializedName

/**
 * value and isChecked are var, so items can be changed in place after parsing.
 */
data class PropValuesItem(
        // 商户ID
        @SerializedName("tenantId")
        val tenantId : String? = null,
        // 自定义ID
        @SerializedName("id")
        val id : String? = null,
        // 自定义默认值
        @SerializedName("value")
        var value : String? = null,

        // 单选框状态
        var isChecked : Boolean = false
)
