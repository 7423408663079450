/*
 * Same shape as Creater but without staffNum: a Gson-mapped creator id and name that Android can
 * parcel, with the write and read order kept in step.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Creator(
        @SerializedName(value = "createUserId")
        val createUserId: Long? = null,

        @SerializedName(value = "createUserName")
        val createUserName: String? = null
) : Parcelable {
    /**
     * Reads createUserId, then createUserName. A new field must take the same position here and in
     * writeToParcel, or later reads pick up the wrong values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(createUserId)
        parcel.writeString(createUserName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Kotlin exposes the companion as the static field Android needs to
     * unparcel Creator.
     */
    companion object CREATOR : Parcelable.Creator<Creator> {
        override fun createFromParcel(parcel: Parcel): Creator {
            return Creator(parcel)
        }

        override fun newArray(size: Int): Array<Creator?> {
            return arrayOfNulls(size)
        }
    }
}
