/*
 * Describes one print layout as parsed from JSON, with each property bound to its JSON key through
 * the annotation on its backing field. Every property is nullable and defaults to null, so a key
 * missing from the input leaves that property null and callers must check each value. The margin
 * and elements lists may also contain null entries.
 */
package com.melbebex.android.jxc.bean.print

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * reflection-based parsers can use.
 */
data class PrintJson(
        @field:SerializedName("rotate")
        val rotate: Int? = null,
        @field:SerializedName("thumbnail")
        val thumbnail: String? = null,
        @field:SerializedName("paperType")
        val paperType: Int? = null,
        @field:SerializedName("margin")
        val margin: List<Int?>? = null,
        @field:SerializedName("thickness")
        val thickness: Int? = null,
        @field:SerializedName("backgroundImage")
        val backgroundImage: String? = null,
        @field:SerializedName("description")
        val description: String? = null,
        @field:SerializedName("consumableType")
        val consumableType: Int? = null,
        @field:SerializedName("cableDirection")
        val cableDirection: Int? = null,
        @field:SerializedName("usedFonts")
        val usedFonts: UsedFonts? = null,
        @field:SerializedName("elements")
        val elements: List<ElementsItem?>? = null,
        @field:SerializedName("name")
        val name: String? = null,
        @field:SerializedName("width")
        val width: Double? = null,
        @field:SerializedName("isCable")
        val isCable: Boolean? = null,
        @field:SerializedName("id")
        val id: String? = null,
        @field:SerializedName("cableLength")
        val cableLength: Int? = null,
        @field:SerializedName("previewImage")
        val previewImage: String? = null,
        @field:SerializedName("height")
        val height: Double? = null)
