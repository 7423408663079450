/*
 * Holds one member attribute's configuration as parsed by Gson, and makes it Parcelable so it can
 * be passed between Android components. Every field is nullable. writeToParcel and the Parcel
 * constructor must handle the fields in the same fixed order. Int fields go through
 * writeValue/readValue so that a null survives the round trip, and String fields use
 * writeString/readString. The CREATOR companion rebuilds instances through the Parcel constructor.
 */
package com.melbebex.android.jxc.bean.vip

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * @desc 会员属性配置
 */
data class VipPropConfig(
    @SerializedName("defaultValue")
    val defaultValue: String? = null,
    @SerializedName("minLength")
    val minLength: Int? = null,
    @SerializedName("valueFormatter")
    val valueFormatter: String? = null,
    @SerializedName("matchKey")
    val matchKey: String? = null,
    @SerializedName("seachable")
    val seachable: Int? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("textType")
    val textType: Int? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("digitLength")
    val digitLength: Int? = null,
    @SerializedName("required")
    val required: Int? = null,
    @SerializedName("deleted")
    val deleted: Int? = null,
    @SerializedName("labelId")
    val labelId: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("optionTypeId")
    val optionTypeId: Int? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("extensible")
    val extensible: Int? = null,
    @SerializedName("matchTypeId")
    val matchTypeId: Int? = null,
    @SerializedName("maxLength")
    val maxLength: Int? = null,
    @SerializedName("placeHolder")
    val placeHolder: String? = null
) : Parcelable {
    /**
     * Reads the fields back in exactly the order writeToParcel writes them, so adding or
     * reordering a property means changing both methods in step, or values shift into the wrong
     * fields. readValue returns a boxed Integer or null, and `as? Int` gives null for anything
     * else.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    /**
     * writeValue records a type tag before the value, so a null Int is restored as null. For
     * example, if minLength is null it reads back as null, not 0. A plain writeInt would lose that
     * distinction.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultValue)
        parcel.writeValue(minLength)
        parcel.writeString(valueFormatter)
        parcel.writeString(matchKey)
        parcel.writeValue(seachable)
        parcel.writeString(updateUser)
        parcel.writeValue(textType)
        parcel.writeString(updateTime)
        parcel.writeValue(digitLength)
        parcel.writeValue(required)
        parcel.writeValue(deleted)
        parcel.writeString(labelId)
        parcel.writeString(createTime)
        parcel.writeValue(optionTypeId)
        parcel.writeString(createUser)
        parcel.writeValue(id)
        parcel.writeValue(extensible)
        parcel.writeValue(matchTypeId)
        parcel.writeValue(maxLength)
        parcel.writeString(placeHolder)
    }

    /**
     * Returning 0 marks the parcel as holding no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR. Naming the
     * companion CREATOR makes Kotlin emit that field on VipPropConfig.
     */
    companion object CREATOR : Parcelable.Creator<VipPropConfig> {
        override fun createFromParcel(parcel: Parcel): VipPropConfig {
            return VipPropConfig(parcel)
        }

        /**
         * The array's entries stay null until the framework fills them.
         */
        override fun newArray(size: Int): Array<VipPropConfig?> {
            return arrayOfNulls(size)
        }
    }

}
