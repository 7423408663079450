/*
 * Carries an import's total, success and failure counts plus the failed rows, filled from JSON by
 * Gson through the SerializedName keys, and passes them between Android components as a
 * Parcelable. The Parcel constructor must read the fields in the same order that writeToParcel
 * writes them: total, success, failed, then failedList.
 */
package com.melbebex.jxcapp.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 导入结果
 */
data class ImportResult(
        @SerializedName("total")
        val total: Int? = null, // 总导入数量
        @SerializedName("success")
        val success: Int? = null, // 成功数量
        @SerializedName("failed")
        val failed: Int? = null, // 失败数量
        @SerializedName("failedList")
        val failedList: MutableList<FailedItem>? = null // 失败行内容列表
) : Parcelable {
    /**
     * readValue pairs with writeValue, so a null count comes back as null rather than 0, and a
     * null failedList also reads back as null.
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
