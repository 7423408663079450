/*
 * Holds a label print template that Gson fills from JSON keys and that Android can pass between
 * components through a Parcel. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together or values land in the wrong fields.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LabelTemp(
    @SerializedName(value = "isSpu")
    var isSpu: Int? = null,
    @SerializedName(value = "isPreview")
    var isPreview: Int? = null,
    /** 标签间距 */
    @SerializedName(value = "spaceType")
    var spaceType: Int? = null,
    /** 标签尺寸 */
    @SerializedName(value = "printSize")
    var printSize: String? = null,
    /** 标签行间距 */
    @SerializedName(value = "lineSpacing")
    var lineSpacing: Int? = null,
    @SerializedName(value = "printArr")
    var printArr: MutableList<LabelItem>? = null,
    /** 标签内容字体设置 */
    @SerializedName(value = "font")
    var font: Int? = null,
    /** 打印份数 */
    var printQuantity: Int = 0

) : Parcelable {

    /**
     * The nullable Int fields are read with readValue, which keeps null apart from zero. The
     * non-null printQuantity is read with readInt.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(LabelItem.CREATOR),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isSpu)
        parcel.writeValue(isPreview)
        parcel.writeValue(spaceType)
        parcel.writeString(printSize)
        parcel.writeValue(lineSpacing)
        // For a null list, writeTypedList writes a marker, so createTypedArrayList gives back null
        // rather than an empty list.
        parcel.writeTypedList(printArr)
        parcel.writeValue(font)
        parcel.writeInt(printQuantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The CREATOR name lets Android's parcel code find it as the static field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<LabelTemp> {
        override fun createFromParcel(parcel: Parcel): LabelTemp {
            return LabelTemp(parcel)
        }

        override fun newArray(size: Int): Array<LabelTemp?> {
            return arrayOfNulls(size)
        }
    }
}
