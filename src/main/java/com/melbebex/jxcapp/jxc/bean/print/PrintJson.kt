/*
 * Gson-mapped description of a print layout: page size and margins, rotation, paper and consumable
 * type, cable settings, preview and background images, the fonts used and the list of elements to
 * draw. Every property is nullable and defaults to null, so Kotlin also generates a no-argument
 * constructor.
 */
package com.melbebex.jxcapp.jxc.bean.print

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName fixes the JSON key, so renaming a property does not change what Gson reads
 * or writes; width and height are Double while the other numeric fields are Int.
 */
data class PrintJson(
        @SerializedName("rotate") val rotate: Int? = null,
        @SerializedName("thumbnail") val thumbnail: String? = null,
        @SerializedName("paperType") val paperType: Int? = null,
        @SerializedName("margin") val margin: List<Int>? = null,
        @SerializedName("thickness") val thickness: Int? = null,
        @SerializedName("backgroundImage") val backgroundImage: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("consumableType") val consumableType: Int? = null,
        @SerializedName("cableDirection") val cableDirection: Int? = null,
        @SerializedName("usedFonts") val usedFonts: UsedFonts? = null,
        @SerializedName("elements") val elements: List<ElementsItem>? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("width") val width: Double? = null,
        @SerializedName("isCable") val isCable: Boolean? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("cableLength") val cableLength: Int? = null,
        @SerializedName("previewImage") val previewImage: String? = null,
        @SerializedName("height") val height: Double? = null
)
