/*
 * Holds one configurable property definition. Gson fills it from JSON through the key names in the
 * annotations, and it passes between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor form a pair: the constructor rebuilds the object by reading the fields back
 * in exactly the order they were written, so the two lists must change together.
 */
package com.melbebex.jxcapp.jxc.bean.vip

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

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
     * Reads twenty values in the same sequence writeToParcel writes them, and a mismatch in
     * position shifts every later field. Int fields go through readValue because writeValue
     * records a type marker and can store null. The as? cast then turns a stored null back into
     * null rather than throwing.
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
     * Strings use writeString, which accepts null. Nullable Int fields use writeValue so that a
     * missing number survives the round trip as null instead of being forced to a primitive.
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
     * Zero declares no special contents, such as file descriptors, in the flattened data.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery finds it as the class's static creator field when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<VipPropConfig> {
        override fun createFromParcel(parcel: Parcel): VipPropConfig {
            return VipPropConfig(parcel)
        }

        /**
         * Gives arrays with every slot null.
         */
        override fun newArray(size: Int): Array<VipPropConfig?> {
            return arrayOfNulls(size)
        }
    }
}
