package com.melbebex.android.jxc.bean.category

import com.google.gson.annotations.SerializedName as c_2

/**
 * children holds the same type, so categories nest to any depth. isOpen and isSelected have no key
 * annotation and start false on every instance.
 */
data class Category(
        @c_2("industryName")
        val industryName: String? = null,
        @c_2("industryId")
        val industryId: String? = null,
        @c_2("mchId")
        val mchId: Any? = null,
        @c_2("orderNo")
        val orderNo: String? = null,
        @c_2("children")
        val children: List<Category>? = null,
        @c_2("level")
        val level: Int? = null,
        @c_2("name")
        val name: String? = null,
        @c_2("id")
        val id: String? = null,
        @c_2("enabled")
        val enabled: Any? = null,
        @c_2("parentId")
        val parentId: String? = null,
        var isOpen: Boolean=false,
        var isSelected: Boolean=false
)
