/*
 * Models one attribute entry that Gson reads from JSON: its selectable values, an option config
 * and a list of input strings. It can travel through a Parcel. writeToParcel writes eight fields
 * in a fixed order, and the Parcel constructor reads them back in the same order, so adding or
 * moving a field means changing both.
 */
package com.melbebex.android.jxc.bean.vip

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VipPropListItem(
    @SerializedName("attributeId")
    val attributeId: String? = null,
    @SerializedName("orderNo")
    val orderNo: String? = null,
    @SerializedName("groupId")
    val groupId: String? = null,
    @SerializedName("attributeValues")
    val attributeValues: List<VipPropValuesItem>? = null,
    @SerializedName("attributeName")
    val attributeName: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("option")
    val option: VipPropConfig? = null,
    var inputList : ArrayList<String>? = ArrayList()
):Parcelable{
    /**
     * Reads must follow writeToParcel's order exactly, or every later field shifts.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(VipPropValuesItem.CREATOR),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(VipPropConfig::class.java.classLoader),
            parcel.createStringArrayList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attributeId)
        parcel.writeString(orderNo)
        parcel.writeString(groupId)
        parcel.writeTypedList(attributeValues)
        parcel.writeString(attributeName)
        parcel.writeString(id)
        // writeParcelable records the class name, so reading it back needs a class loader to
        // rebuild VipPropConfig.
        parcel.writeParcelable(option, flags)
        parcel.writeStringList(inputList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static creator field that Android's Parcel
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<VipPropListItem> {
        override fun createFromParcel(parcel: Parcel): VipPropListItem {
            return VipPropListItem(parcel)
        }

        override fun newArray(size: Int): Array<VipPropListItem?> {
            return arrayOfNulls(size)
        }
    }

}
