/*
 * Holds one category record that Gson parses from JSON, with each property bound to its key
 * through @SerializedName, including goodscatCode and goodscatName, whose Kotlin property names
 * differ from their keys. The children list holds further CategoryBean values, so one parsed root
 * can carry a whole tree of categories. The last four properties are mutable vars with no
 * annotation, so they can be changed after parsing.
 */
package com.melbebex.android.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can use; a key missing from the JSON then leaves its property at null, false or 0. Java
 * serialization writes every nested child and every element of specs, so those elements must
 * themselves be serializable at that time.
 */
data class CategoryBean(
        @SerializedName("createUserId")
        val createUserId: String? = null,
        @SerializedName("isParent")
        val isParent: Any? = null,
        @SerializedName("blank2")
        val blank2: String? = null,
        @SerializedName("blank3")
        val blank3: String? = null,
        @SerializedName("updateUserId")
        val updateUserId: String? = null,
        @SerializedName("blank1")
        val blank1: String? = null,
        @SerializedName("updateUserName")
        val updateUserName: String? = null,
        @SerializedName("parentIds")
        val parentIds: String? = null,
        @SerializedName("createUserName")
        val createUserName: String? = null,
        @SerializedName("updateTime")
        val updateTime: String? = null,
        @SerializedName("categoryCode")
        val categoryCode: String? = null,
        @SerializedName("industryCategoryCode")
        val industryCategoryCode: String? = null,
        @SerializedName("categoryName")
        val categoryName: String? = null,
        @SerializedName("parentId")
        val parentId: String? = null,
        @SerializedName("commonSort")
        val commonSort: String? = null,
        @SerializedName("specs")
        val specs: List<Any>? = null,
        @SerializedName("children")
        val children: List<CategoryBean>? = null,
        @SerializedName("createTime")
        val createTime: String? = null,
        @SerializedName("commonStatus")
        val commonStatus: Int? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("isDel")
        val isDel: Int? = null,
        @SerializedName("goodscatCode")
        val goodsCategoryCode: String? = null,
        @SerializedName("storeId")
        val storeId: String? = null,
        @SerializedName("goodsCount")
        val goodsCount: Int? = null,
        @SerializedName("remarks")
        val remarks: String? = null,
        @SerializedName("goodscatName")
        val goodsCategoryName: String? = null,
        var isOpen: Boolean = false,
        var level: Int = 0,
        var isSelected: Boolean = false,
        var parentName: String? = null
) : Serializable
