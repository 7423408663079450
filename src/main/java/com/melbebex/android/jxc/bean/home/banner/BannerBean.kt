package com.melbebex.android.jxc.bean.home.banner

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so pictureSort must be null-checked before
 * ordering; beginTime and endTime are plain Strings, not parsed times.
 */
data class BannerBean(
        /** 图片地址 */
        @c_2("picUrl")
        val picUrl: String? = null,

        @c_2("bannerId")
        val bannerId: String? = null,
        /** 链接 */
        @c_2("picBindingUrl")
        val picBindingUrl: String? = null,
        /** 顺序 */
        @c_2("pictureSort")
        val pictureSort: Int? = null,

        @c_2("remark")
        val remark: String? = null,
        /** 开始时间 */
        @c_2("beginTime")
        val beginTime: String? = null,
        /** 结束时间 */
        @c_2("endTime")
        val endTime: String? = null,

        @c_2("id")
        val id: String? = null,

        @c_2("isDel")
        val isDel: Int? = null,

        @c_2("openType")
        val openType: Int? = null
)
