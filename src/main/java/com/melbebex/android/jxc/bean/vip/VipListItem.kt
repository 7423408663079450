/*
 * Holds one member record parsed by Gson from JSON, with each key named by its annotation. Every
 * field is nullable and defaults to null, so a key missing from the JSON stays null. Parcelable is
 * written by hand so an item can be passed between Android components. writeToParcel writes the
 * twenty fields in declaration order, and the secondary constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order, so adding, removing or reordering
 * a field means changing both sides together.
 */
package com.melbebex.android.jxc.bean.vip

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VipListItem(
    @SerializedName("balance")
    val balance: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("saleOrderCount")
    val saleOrderCount: String? = null,
    @SerializedName("cardId")
    val cardId: String? = null,
    @SerializedName("birthdayReminder")
    val birthdayReminder: Boolean? = null,
    @SerializedName("saleOrderAmount")
    val saleOrderAmount: String? = null,
    @SerializedName("headPortrait")
    val headPortrait: String? = null,
    @SerializedName("lastTransactionTime")
    val lastTransactionTime: String? = null,
    @SerializedName("saleAveragePrice")
    val saleAveragePrice: String? = null,
    @SerializedName("memberId")
    val memberId: String? = null,
    @SerializedName("averageConsumptionPrice")
    val averageConsumptionPrice: String? = null,
    @SerializedName("cardNo")
    val cardNo: String? = null,
    @SerializedName("nextSolarBirthday")
    val nextSolarBirthday: String? = null,
    @SerializedName("purchasedOrderCount")
    val purchasedOrderCount: String? = null,
    @SerializedName("birthdayType")
    val birthdayType: Int? = null,
    @SerializedName("lunarBirthday")
    val lunarBirthday: String? = null,
    @SerializedName("purchasedOrderAmount")
    val purchasedOrderAmount: String? = null,
    @SerializedName("solarBirthday")
    val solarBirthday: String? = null
) : Parcelable {
    // Reads fields purely by position. Strings come back through readString, and the Boolean and
    // Int come back through readValue with a safe cast, so a null written on the other side is
    // restored as null instead of throwing.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(balance)
        parcel.writeString(createTime)
        parcel.writeString(phone)
        parcel.writeString(nickName)
        parcel.writeString(saleOrderCount)
        parcel.writeString(cardId)
        // writeValue is used rather than a primitive write so that null survives the round trip,
        // since a primitive write has no way to encode a missing value.
        parcel.writeValue(birthdayReminder)
        parcel.writeString(saleOrderAmount)
        parcel.writeString(headPortrait)
        parcel.writeString(lastTransactionTime)
        parcel.writeString(saleAveragePrice)
        parcel.writeString(memberId)
        parcel.writeString(averageConsumptionPrice)
        parcel.writeString(cardNo)
        parcel.writeString(nextSolarBirthday)
        parcel.writeString(purchasedOrderCount)
        // birthdayType is written with writeValue for the same reason, so a null type is still
        // null after reading.
        parcel.writeValue(birthdayType)
        parcel.writeString(lunarBirthday)
        parcel.writeString(purchasedOrderAmount)
        parcel.writeString(solarBirthday)
    }

    // Returns 0 because none of the fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VipListItem> {
        override fun createFromParcel(parcel: Parcel): VipListItem {
            return VipListItem(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the platform to fill.
         */
        override fun newArray(size: Int): Array<VipListItem?> {
            return arrayOfNulls(size)
        }
    }
}
