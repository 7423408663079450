/*
 * Holds one goods category as parsed from JSON by Gson, with each annotated key mapped onto a
 * nullable property. Categories nest through children, so one instance can carry a whole tree. The
 * four trailing mutable fields hold per-node state that can change after parsing.
 */
package com.melbebex.jxcapp.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson uses it;
 * keys absent from the JSON therefore keep these defaults, such as level 0 and isOpen false. The
 * JSON keys goodscatCode and goodscatName land in goodsCategoryCode and goodsCategoryName.
 * Serializable lets an instance be written with Java serialization.
 */
data class CategoryBean(
    @SerializedName("createUserId") val createUserId: String?=null,
    @SerializedName("isParent") val isParent: Any? = null,
    @SerializedName("blank2") val blank2: String? = null,
    @SerializedName("blank3") val blank3: String? = null,
    @SerializedName("updateUserId") val updateUserId: String?=null,
    @SerializedName("blank1") val blank1: String? =null,
    @SerializedName("updateUserName") val updateUserName: String?=null,
    @SerializedName("parentIds") val parentIds: String? = null,
    @SerializedName("createUserName") val createUserName: String?=null,
    @SerializedName("updateTime") val updateTime: String?=null,
    @SerializedName("categoryCode") val categoryCode: String? = null,
    @SerializedName("industryCategoryCode") val industryCategoryCode: String? = null,
    @SerializedName("categoryName") val categoryName: String? = null,
    @SerializedName("parentId") val parentId: String? = null,
    @SerializedName("commonSort") val commonSort: String?=null,
    @SerializedName("specs") val specs: List<Any?>? = null,
    @SerializedName("children") val children: List<CategoryBean>? = null,
    @SerializedName("createTime") val createTime: String?=null,
    @SerializedName("commonStatus") val commonStatus: Int?=null,
    @SerializedName("id") val id: String?=null,
    @SerializedName("isDel") val isDel: Int?=null,
    @SerializedName("goodscatCode") val goodsCategoryCode: String? = null,
    @SerializedName("storeId") val storeId: String?=null,
    @SerializedName("goodsCount") val goodsCount: Int?=null,
    @SerializedName("remarks") val remarks: String?=null,
    @SerializedName("goodscatName") val goodsCategoryName: String? = null,
    var isOpen: Boolean = false,
    var level: Int = 0,
    var isSelected: Boolean = false,
    var parentName: String? = null ) : Serializable
