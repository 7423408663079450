package com.melbebex.android.jxc.bean.home.params

import com.google.gson.annotations.SerializedName as c_2

/**
 * Same fields as PropidsItem, but this class is not Parcelable.
 */
data class ValueItem(
        @c_2("propvName")
        var propvName: String?=null,
        @c_2("propvCode")
        var propvCode: String?=null,
        @c_2("id")
        var id: String?=null,
        @c_2("propName")
        var propName: String?=null
)
