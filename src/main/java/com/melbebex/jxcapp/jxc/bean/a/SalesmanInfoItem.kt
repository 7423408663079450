/*
 * Holds a salesman's name, numeric ID and staff number for Gson mapping and makes it Parcelable,
 * so it can be written to a Parcel and rebuilt from one through CREATOR; writeToParcel and the
 * Parcel constructor must use the same order: name, ID, staff number.
 */
package com.melbebex.jxcapp.jxc.bean.a

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SalesmanInfoItem(
    @SerializedName(value = "salesmanName")
    val salesmanName: String? = null /* 姓名 */,
    @SerializedName(value = "salesmanId")
    val salesmanId: Long? = null /* 业务员ID */,
    @SerializedName(value = "staffNum")
    val staffNum: String? = null /* 工号 */
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(salesmanName)
        // writeValue records the value's type along with it, so a null ID is read back as null.
        parcel.writeValue(salesmanId)
        parcel.writeString(staffNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesmanInfoItem> {
        override fun createFromParcel(parcel: Parcel): SalesmanInfoItem {
            return SalesmanInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<SalesmanInfoItem?> {
            return arrayOfNulls(size)
        }
    }


}
