/*
 * Carries a createUserId and createUserName pair that Gson fills from the JSON keys in the
 * annotations and that moves between Android components as a Parcelable.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Creater(
    @field:SerializedName("createUserId")
    val createUserId: Long? = null,
    @field:SerializedName("createUserName")
    val createUserName: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as? Long,
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(createUserId)
        writeString(createUserName)
    }

    /**
     * Android rebuilds instances through a static field named CREATOR, which this companion
     * supplies; the Parcel constructor must read fields in the order writeToParcel writes them.
     */
    companion object CREATOR : Parcelable.Creator<Creater> {
        override fun createFromParcel(source: Parcel): Creater = Creater(source)
        override fun newArray(size: Int): Array<Creater?> = arrayOfNulls(size)
    }
}
