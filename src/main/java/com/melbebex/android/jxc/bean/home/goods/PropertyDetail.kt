/*
 * Carries one property-value group and its values between screens: Gson fills it from JSON, and
 * the Parcel methods below pass it through an Intent or Bundle. Any field may be null.
 */
package com.melbebex.android.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A property-value group of a category property (e.g. the group "Summer" of "Colour") with its
 * values, as the goods-property screens read it.
 */
data class PropertyDetail(
    @SerializedName("id") val id: String? = null,
    @SerializedName("propCode") val propCode: String? = null,
    @SerializedName("propValueGroupName") val propValueGroupName: String? = null,
    @SerializedName("propertyValues") val propertyValues: List<PropertyValue?>? = null
) : Parcelable {
    /**
     * Reads the three strings and then the list, in the order writeToParcel writes them. The list
     * is rebuilt through PropertyValue's CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PropertyValue)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(propCode)
        parcel.writeString(propValueGroupName)
        // writeTypedList also records a null list and null elements, so createTypedArrayList reads
        // them back as null rather than as empty values.
        parcel.writeTypedList(propertyValues)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PropertyDetail> {
        override fun createFromParcel(parcel: Parcel): PropertyDetail = PropertyDetail(parcel)

        override fun newArray(size: Int): Array<PropertyDetail?> = arrayOfNulls(size)
    }
}
