package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 * 会员属性组
 */
data class VipPropGroup(
    @SerializedName("attributeList")
    val attributeList: List<VipPropListItem>? = null,
    @SerializedName("groupId")
    val groupId: String? = null
)
