/*
 * Gson-mapped record of one item property: whether it is required, how it is entered, and its
 * name, code and value.
 */
package com.melbebex.android.jxc.bean.home.params

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so JSON keys that are absent stay null. value is
 * typed Any, so Gson fills it with whatever JSON shape arrives.
 */
data class Property(
        @SerializedName("isMust")
                var isMust: Int?=null,
        @SerializedName("propInputType")
                var propInputType: Int?=null,//属性输入类型
        @SerializedName("propName")
                var propName: String?=null,//属性名称
        @SerializedName("value")
                var value: Any?=null,
        @SerializedName("propCode")
                var propCode: String?=null//属性code
)
