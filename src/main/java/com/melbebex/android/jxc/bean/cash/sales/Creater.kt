package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * 销售订单 - 操作人信息
 */
data class Creater(
    /**
     * 用户id
     */
    @JsonKey("createUserId")
    val createUserId: Long? = null,

    /**
     * 用户昵称
     */
    @JsonKey("createUserName")
    val createUserName: String? = null,

    /**
     * 用户工号
     */
    @JsonKey("staffNum")
    val staffNum: String? = null
)
