/*
 * Holds one category property record that Gson fills from the JSON keys named in each
 * @SerializedName, and lets that record be passed between Android components through a Parcel.
 * writeToParcel flattens the twenty-four fields in declaration order. The Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that same order, so the two lists
 * must change together. String fields use writeString/readString, while the nullable Int fields go
 * through writeValue/readValue so that a null survives the trip.
 */
package com.melbebex.jxcapp.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 分类属性数据类
 */
data class CategoryProperty(
    @SerializedName("createUserId")
    val createUserId: String? = null,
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
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("categoryCode")
    var categoryCode: String? = null,
    @SerializedName("categoryPropCode")
    val categoryPropCode: String? = null,
    @SerializedName("propInputType")
    val propInputType: Int? = null,
    @SerializedName("industryCategoryCode")
    var industryCategoryCode: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("propName")
    val propName: String? = null,
    @SerializedName("propCode")
    val propCode: String? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("isMust")
    val isMust: Int? = null,
    @SerializedName("propgroupId")
    val propGroupId: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("propType")
    val propType: Int? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("isSaleprop")
    val isSaleProp: String? = null
) : Parcelable {
    // Rebuilds an instance by reading fields in exactly the sequence writeToParcel wrote them; a
    // change in position or type would shift every later field. The five Int? fields
    // (propInputType, isMust, commonStatus, propType, isDel) use readValue with a safe cast. A
    // written null comes back as null, and isMust = 1, for example, comes back as 1.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    // Writes every field in constructor-parameter order, so a new field must go at the same
    // position here and in the Parcel constructor. The Int? fields use writeValue because writeInt
    // cannot carry null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(updateUserId)
        parcel.writeString(blank1)
        parcel.writeString(updateUserName)
        parcel.writeString(createUserName)
        parcel.writeString(updateTime)
        parcel.writeString(categoryCode)
        parcel.writeString(categoryPropCode)
        parcel.writeValue(propInputType)
        parcel.writeString(industryCategoryCode)
        parcel.writeString(storeId)
        parcel.writeString(propName)
        parcel.writeString(propCode)
        parcel.writeString(commonSort)
        parcel.writeString(createTime)
        parcel.writeValue(isMust)
        parcel.writeString(propGroupId)
        parcel.writeValue(commonStatus)
        parcel.writeString(id)
        parcel.writeValue(propType)
        parcel.writeValue(isDel)
        parcel.writeString(isSaleProp)
    }

    // Returns 0 because none of the fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up
    // when it unparcels a CategoryProperty.
    companion object CREATOR : Parcelable.Creator<CategoryProperty> {
        override fun createFromParcel(parcel: Parcel): CategoryProperty {
            return CategoryProperty(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<CategoryProperty?> {
            return arrayOfNulls(size)
        }
    }
}
