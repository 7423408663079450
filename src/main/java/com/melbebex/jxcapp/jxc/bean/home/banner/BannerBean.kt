/*
 * Holds one home banner record, with every field nullable and null by default, so any key absent
 * from the data leaves its field null.
 */
package com.melbebex.jxcapp.jxc.bean.home.banner

import e.g.b.q.c_2

/**
 * The display window is kept as unparsed beginTime and endTime strings, and ordering and jump
 * behaviour are plain numbers.
 */
data class BannerBean(
    @c_2("picUrl")
    val picUrl: String? = null, //图片地址
    @c_2("bannerId")
    val bannerId: String? = null, //id
    @c_2("picBindingUrl")
    val picBindingUrl: String? = null, //链接地址
    @c_2("pictureSort")
    val pictureSort: Int? = null, //排序
    @c_2("remark")
    val remark: String? = null, //备注
    @c_2("beginTime")
    val beginTime: String? = null, //开始时间
    @c_2("endTime")
    val endTime: String? = null, //结束时间
    @c_2("id")
    val id: String? = null,
    @c_2("isDel")
    val isDel: Int? = null, //是否删除
    @c_2("openType")
    val openType: Int? = null //跳转方式
)
