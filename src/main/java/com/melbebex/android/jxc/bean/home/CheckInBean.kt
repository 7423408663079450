package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName

/**
 * 签到
 */
data class CheckInBean(
        @SerializedName("changDay")
        val changDay: Int? = null,
        @SerializedName("rewardDay")
        val rewardDay: Int? = null
)
