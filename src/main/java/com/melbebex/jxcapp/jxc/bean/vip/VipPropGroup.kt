/*
 * Gson-mapped group of VipPropListItem attributes; both fields stay null when absent from JSON.
 */
package com.melbebex.jxcapp.jxc.bean.vip

import com.google.gson.annotations.SerializedName

data class VipPropGroup(
    @SerializedName("attributeList")
    val attributeList: List<VipPropListItem>? = null,
    @SerializedName("groupId")
    val groupId: String? = null
)
