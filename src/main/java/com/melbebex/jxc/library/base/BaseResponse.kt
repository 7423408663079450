/*
 * Serializable response envelope that Gson fills by the serialized names, with two status sets and
 * two payload slots, result and data, both typed T; absent keys stay null.
 */
package com.melbebex.jxc.library.base

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseResponse<out T>(
        @SerializedName("success") val success: Boolean? = null,
        @SerializedName("responseCode") val responseCode: String? = null,
        @SerializedName("responseMsg") val responseMsg: String? = null,
        @SerializedName("result") val result: T? = null,
        @SerializedName("code") val code: String? = null,
        @SerializedName("data") val data: T? = null,
        @SerializedName("message") val message: String? = null
) : Serializable
