/*
 * Holds one product property for Gson mapping; value is typed Any?, so it takes whatever JSON
 * shape the field carries.
 */
package com.melbebex.jxcapp.jxc.bean.home.params

import com.google.gson.annotations.SerializedName

data class Property(@SerializedName("isMust") var isMust: Int? = null,
    @SerializedName("propInputType") var propInputType: Int? = null,
    @SerializedName("propName") var propName: String? = null,
    @SerializedName("value") var value: Any? = null,
    @SerializedName("propCode") var propCode: String? = null)
