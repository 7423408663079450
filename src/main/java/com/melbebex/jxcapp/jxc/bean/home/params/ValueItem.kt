/*
 * Holds the same four property-value strings as PropidsItem, but only for Gson mapping, since it
 * is not Parcelable.
 */
package com.melbebex.jxcapp.jxc.bean.home.params

import com.google.gson.annotations.SerializedName

data class ValueItem(@SerializedName("propvName") var propvName : String? = null,
                    @SerializedName("propvCode") var propvCode :String? = null,
                    @SerializedName("id") var id :String? = null,
                    @SerializedName("propName") var propName :String? = null)
