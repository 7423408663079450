/*
 * Gson-mapped check-in cycle values; either field stays null when the JSON omits it.
 */
package com.melbebex.jxcapp.jxc.bean.home

import com.google.gson.annotations.SerializedName

data class CheckInBean(
    @SerializedName("changDay") val changDay: Int? = null,//连续签到周期天数
    @SerializedName("rewardDay") val rewardDay: Int? = null//签到周期奖励天数
)
