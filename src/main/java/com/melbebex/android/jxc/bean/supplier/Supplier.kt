/*
 * Supplier carries one supplier record through Android Parcels so it can be passed between
 * components. writeToParcel and the Parcel constructor must list the fields in the same order,
 * because a Parcel stores no field names. CREATOR connects the two for the framework.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

/**
 *desc 供应商
 */
data class Supplier(val id: String? = null,
                    val supplierName: String? = null,//供应商名称
                    val shortName: String? = null,//供应商简称
                    val contactName: String? = null,//联系人
                    val contactPhone: String? = null,//手机号
                    val purchaseAmount: String? = null,//采购金额
                    val purchaseGoods: String? = null,//采购商品数
                    val status: Int? = null,
                    val updateTime: String? = null
) : Parcelable {
    /**
     * Each read must match the write sequence. status is read back as a nullable Int, so a missing
     * value stays null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString()
    )

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(supplierName)
        writeString(shortName)
        writeString(contactName)
        writeString(contactPhone)
        writeString(purchaseAmount)
        writeString(purchaseGoods)
        writeValue(status)
        writeString(updateTime)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the framework looks up by name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Supplier> = object : Parcelable.Creator<Supplier> {
            override fun createFromParcel(source: Parcel): Supplier = Supplier(source)
            override fun newArray(size: Int): Array<Supplier?> = arrayOfNulls(size)
        }
    }
}
