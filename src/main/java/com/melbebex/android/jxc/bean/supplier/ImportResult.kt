/*
 * Carries an import's total, success and failed counts plus its failed items, filled from JSON by
 * Gson's names and passed between Android components as a Parcelable; the parcel constructor must
 * read fields in the order writeToParcel writes them.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ImportResult(
        @SerializedName("total") val total: Int? = null,
        @SerializedName("success") val success: Int? = null,
        @SerializedName("failed") val failed: Int? = null,
        @SerializedName("failedList") val failedList: List<FailedItem>? = null
) : Parcelable {
    /**
     * writeValue tags each count with its type, so a null count reads back as null rather than
     * zero; the failure list is rebuilt through FailedItem.CREATOR.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.createTypedArrayList(FailedItem.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(total)
        writeValue(success)
        writeValue(failed)
        writeTypedList(failedList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImportResult> = object : Parcelable.Creator<ImportResult> {
            override fun createFromParcel(source: Parcel): ImportResult = ImportResult(source)
            override fun newArray(size: Int): Array<ImportResult?> = arrayOfNulls(size)
        }
    }

}
