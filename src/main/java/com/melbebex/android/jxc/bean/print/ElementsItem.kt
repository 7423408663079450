/*
 * Describes one element of a print layout as Gson decodes it: position, size, rotation, stacking
 * order, lock flag, and an image given by URL or inline data with processing settings. Every field
 * is nullable with a null default, so keys missing from the JSON stay null.
 */
package com.melbebex.android.jxc.bean.print

import com.google.gson.annotations.SerializedName

data class ElementsItem(

	@SerializedName("rotate")
	val rotate: Int? = null,

	@SerializedName("imageData")
	val imageData: String? = null,

	@SerializedName("type")
	val type: String? = null,

	@SerializedName("materialId")
	val materialId: String? = null,

	@SerializedName("isLock")
	val isLock: Int? = null,

	@SerializedName("imageUrl")
	val imageUrl: String? = null,

	@SerializedName("x")
	val X: Int? = null,

	@SerializedName("width")
	val width: Double? = null,

	@SerializedName("imageProcessingValue")
	val imageProcessingValue: List<Int>? = null,

	@SerializedName("y")
	val Y: Int? = null,

	@SerializedName("imageProcessingType")
	val imageProcessingType: Int? = null,

	@SerializedName("id")
	val id: String? = null,

	@SerializedName("zIndex")
	val zIndex: Int? = null,

	@SerializedName("height")
	val height: Double? = null
)
