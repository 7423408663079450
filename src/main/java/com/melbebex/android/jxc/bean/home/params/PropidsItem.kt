/*
 * Holds one chosen property value, with its value name and code, id and property name. Gson maps
 * it from JSON, and as a Parcelable it can be passed between Android components. The parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them.
 */
package com.melbebex.android.jxc.bean.home.params

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PropidsItem(
        @SerializedName("propvName")
        var propvName: String? = null,
        @SerializedName("propvCode")
        var propvCode: String? = null,
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("propName")
        var propName: String? = null
) : Parcelable {
    /**
     * Reads four strings in writeToParcel's order. Reordering either side would silently swap the
     * fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propvName)
        parcel.writeString(propvCode)
        parcel.writeString(id)
        parcel.writeString(propName)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PropidsItem> {
        override fun createFromParcel(parcel: Parcel): PropidsItem {
            return PropidsItem(parcel)
        }

        /**
         * Returns an array of nulls that the framework fills when it unparcels arrays.
         */
        override fun newArray(size: Int): Array<PropidsItem?> {
            return arrayOfNulls(size)
        }
    }

}
