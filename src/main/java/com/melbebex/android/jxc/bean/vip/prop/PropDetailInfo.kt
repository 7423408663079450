/*
 * Groups a prop's personal and system value lists, read by Gson from JSON.
 */
package com.melbebex.android.jxc.bean.vip.prop

import com.google.gson.annotations.SerializedName

/**
 * The JSON key for personalValues is personalValus, so the two names differ.
 */
data class PropDetailInfo(
    @SerializedName("personalValus")
    val personalValues: MutableList<PropValuesItem>? = null,
    @SerializedName("sysValues")
    val sysValues: MutableList<PropValuesItem>? = null
)
