package com.melbebex.jxcapp.jxc.bean.print

import com.google.gson.annotations.SerializedName

/**
 * 打印信息
 */
data class PrintInfo(
    @SerializedName("rotate")
    val rotate: Int? = null /* 旋转角度 */,
    @SerializedName("imageData")
    val imageData: String? = null /* 图片数据 */,
    @SerializedName("type")
    val type: String? = null /* 元素类型 */,
    @SerializedName("materialId")
    val materialId: String? = null /* 素材ID */,
    @SerializedName("isLock")
    val isLock: Int? = null /* 是否锁定 */,
    @SerializedName("imageUrl")
    val imageUrl: String? = null /* 图片地址 */,
    @SerializedName("x")
    val X: Int? = null /* x,y    */,
    @SerializedName("width")
    val width: Int? = null /* 宽高 */,
    @SerializedName("imageProcessingValue")
    val imageProcessingValue: List<Int>? = null /* 图像处理算法值 */,
    @SerializedName("y")
    val Y: Int? = null,
    @SerializedName("imageProcessingType")
    val imageProcessingType: String? = null /* 图像处理算法 */,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("zIndex")
    val zIndex: Int? = null /* 元素的顺序 */
)
