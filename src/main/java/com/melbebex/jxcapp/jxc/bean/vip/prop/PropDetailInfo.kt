package com.melbebex.jxcapp.jxc.bean.vip.prop

import com.google.gson.annotations.SerializedName

/**
 * 获取新增会员-弹窗相关属性 (默认或者自定义)
 */
data class PropDetailInfo (
        // 自定义属性列表
        @SerializedName("personalValus")
        val personalValues : List<PropValuesItem>? = null,

        // 系统属性列表 (默认)
        @SerializedName("sysValues")
        val sysValues : List<PropValuesItem>? = null
)
