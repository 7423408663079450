package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * 销售订单 - 操作人信息
 */
data class Creater(
    /**
     * 用户id
     */
    @SerializedName("createUserId")
    val createUserId: Long? = null,

    /**
     * 用户昵称
     */
    @SerializedName("createUserName")
    val createUserName: String? = null,

    /**
     * 用户工号
     */
    @SerializedName("staffNum")
    val staffNum: String? = null
)
