package com.melbebex.android.jxc.bean.home.params

import com.google.gson.annotations.SerializedName as c_2

/**
 * value is typed Any, so callers must check its runtime type before using it.
 */
data class Property(
        @c_2("isMust")
                var isMust: Int?=null,
        @c_2("propInputType")
                var propInputType: Int?=null,//属性输入类型
        @c_2("propName")
                var propName: String?=null,//属性名称
        @c_2("value")
                var value: Any?=null,
        @c_2("propCode")
                var propCode: String?=null//属性code
)
