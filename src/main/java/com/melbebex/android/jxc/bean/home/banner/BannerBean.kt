/*
 * Gson model of one banner record: picture address, bound link, sort order, begin and end times,
 * remark, isDel and openType. Every field is nullable and defaults to null when its key is
 * missing.
 */
package com.melbebex.android.jxc.bean.home.banner

import com.google.gson.annotations.SerializedName

/**
 * The times stay Strings here, so comparing them needs parsing. openType is Int? here but a
 * non-null Int in XBannerBean, so mapping between them must supply a value for null.
 */
data class BannerBean(
        /** 图片地址 */
        @SerializedName("picUrl")
        val picUrl: String? = null,

        @SerializedName("bannerId")
        val bannerId: String? = null,
        /** 链接 */
        @SerializedName("picBindingUrl")
        val picBindingUrl: String? = null,
        /** 顺序 */
        @SerializedName("pictureSort")
        val pictureSort: Int? = null,

        @SerializedName("remark")
        val remark: String? = null,
        /** 开始时间 */
        @SerializedName("beginTime")
        val beginTime: String? = null,
        /** 结束时间 */
        @SerializedName("endTime")
        val endTime: String? = null,

        @SerializedName("id")
        val id: String? = null,

        @SerializedName("isDel")
        val isDel: Int? = null,

        @SerializedName("openType")
        val openType: Int? = null
)
