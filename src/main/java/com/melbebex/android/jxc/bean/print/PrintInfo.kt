package com.melbebex.android.jxc.bean.print

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so an instance can be built from any subset of
 * values and readers must handle each one being absent.
 */
data class PrintInfo(
    @c_2(value = "rotate")
    val rotate: Int? = null,
    @c_2(value = "imageData")
    val imageData: String? = null,
    @c_2(value = "type")
    val type: String? = null,
    @c_2(value = "materialId")
    val materialId: String? = null,
    @c_2(value = "isLock")
    val isLock: Int? = null,
    @c_2(value = "imageUrl")
    val imageUrl: String? = null,
    @c_2(value = "x")
    val X: Int? = null,
    @c_2(value = "width")
    val width: Int? = null,
    @c_2(value = "imageProcessingValue")
    val imageProcessingValue: MutableList<Int>? = null,
    @c_2(value = "y")
    val Y: Int? = null,
    @c_2(value = "imageProcessingType")
    val imageProcessingType: String? = null,
    @c_2(value = "id")
    val id: String? = null,
    @c_2(value = "height")
    val height: Int? = null,
    @c_2(value = "zIndex")
    val zIndex: Int? = null
)
