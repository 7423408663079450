/*
 * Describes one placed element of a print layout, with its position, size, rotation, stacking
 * order and image source, read by Gson from JSON. The Kotlin names X and Y map to the lower-case
 * keys "x" and "y" through SerializedName. Every field is nullable and defaults to null, so keys
 * missing from the JSON stay null.
 */
package com.melbebex.android.jxc.bean.print

import com.google.gson.annotations.SerializedName

data class PrintInfo(
    @SerializedName(value = "rotate")
    val rotate: Int? = null,
    @SerializedName(value = "imageData")
    val imageData: String? = null,
    @SerializedName(value = "type")
    val type: String? = null,
    @SerializedName(value = "materialId")
    val materialId: String? = null,
    @SerializedName(value = "isLock")
    val isLock: Int? = null,
    @SerializedName(value = "imageUrl")
    val imageUrl: String? = null,
    @SerializedName(value = "x")
    val X: Int? = null,
    @SerializedName(value = "width")
    val width: Int? = null,
    @SerializedName(value = "imageProcessingValue")
    val imageProcessingValue: MutableList<Int>? = null,
    @SerializedName(value = "y")
    val Y: Int? = null,
    @SerializedName(value = "imageProcessingType")
    val imageProcessingType: String? = null,
    @SerializedName(value = "id")
    val id: String? = null,
    @SerializedName(value = "height")
    val height: Int? = null,
    @SerializedName(value = "zIndex")
    val zIndex: Int? = null
)
