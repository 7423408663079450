/*
 * Holds one category node that Gson maps from JSON, with sub-categories nested through children to
 * form a tree.
 */
package com.melbebex.android.jxc.bean.category

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so JSON may omit any of them; isOpen and isSelected are the only
 * mutable fields and start as false.
 */
data class Category(
        @SerializedName("industryName")
        val industryName: String? = null,
        @SerializedName("industryId")
        val industryId: String? = null,
        @SerializedName("mchId")
        val mchId: Any? = null,
        @SerializedName("orderNo")
        val orderNo: String? = null,
        @SerializedName("children")
        val children: List<Category>? = null,
        @SerializedName("level")
        val level: Int? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("enabled")
        val enabled: Any? = null,
        @SerializedName("parentId")
        val parentId: String? = null,
        var isOpen: Boolean=false,
        var isSelected: Boolean=false
)
