package com.melbebex.android.jxc.bean.vip.prop

import com.google.gson.annotations.SerializedName as c_2

/**
 * personalValues is read from the key spelled personalValus, which differs from the property name.
 */
data class PropDetailInfo(
    @c_2("personalValus")
    val personalValues: MutableList<PropValuesItem>? = null,
    @c_2("sysValues")
    val sysValues: MutableList<PropValuesItem>? = null
)
