/*
 * Gson-only counterpart of PropidsItem, with the same four JSON keys but no Parcelable support.
 */
package com.melbebex.android.jxc.bean.home.params

import com.google.gson.annotations.SerializedName

data class ValueItem(
        @SerializedName("propvName")
        var propvName: String?=null,
        @SerializedName("propvCode")
        var propvCode: String?=null,
        @SerializedName("id")
        var id: String?=null,
        @SerializedName("propName")
        var propName: String?=null
)
