/*
 * Models one selectable value of an attribute, read from JSON by Gson and parcelled as three
 * strings. VipPropListItem writes lists of these with writeTypedList and rebuilds them through
 * this CREATOR.
 */
package com.melbebex.android.jxc.bean.vip

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VipPropValuesItem(
    @SerializedName("orderNo")
    val orderNo: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: String? = null
):Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them: orderNo, name, id.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        parcel.writeString(name)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Parcel can find it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<VipPropValuesItem> {
        override fun createFromParcel(parcel: Parcel): VipPropValuesItem {
            return VipPropValuesItem(parcel)
        }

        override fun newArray(size: Int): Array<VipPropValuesItem?> {
            return arrayOfNulls(size)
        }
    }

}
