/*
 * Holds one supplier account record that Gson fills from JSON through the @SerializedName keys,
 * and that can be passed between Android components as a Parcelable. The Parcel constructor reads
 * fields in the same order writeToParcel writes them, and the platform rebuilds instances through
 * CREATOR.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 供应商账户信息
 */
data class AccountInfo(
    @SerializedName("id")var id: String? = null,
    @SerializedName("payee")var payee: String? = null,
    @SerializedName("bank")var bank: String? = null,
    @SerializedName("payeePhone")var payeePhone: String? = null,
    @SerializedName("payeeInformation")var payeeInformation: String? = null,
    @SerializedName("payment")var payment: Int? = null,
    @SerializedName("type")var type: Int? = null,
    @SerializedName("payeeAccount")var payeeAccount: String? = null
) :Parcelable {
    /**
     * Reads must follow the write order exactly. The two Int fields go through readValue, so a
     * null written by writeValue comes back as null rather than 0.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(payee)
        dest.writeString(bank)
        dest.writeString(payeePhone)
        dest.writeString(payeeInformation)
        // writeValue is used instead of writeInt so that a null payment or type stays null after
        // the round trip.
        dest.writeValue(payment)
        dest.writeValue(type)
        dest.writeString(payeeAccount)
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountInfo> = object : Parcelable.Creator<AccountInfo> {
            override fun createFromParcel(source: Parcel): AccountInfo = AccountInfo(source)
            override fun newArray(size: Int): Array<AccountInfo?> = arrayOfNulls(size)
        }
    }

}
