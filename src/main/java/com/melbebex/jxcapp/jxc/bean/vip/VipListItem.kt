/*
 * Holds one member record that Gson fills from JSON through the serialized names, and lets it
 * travel between Android components as a Parcelable. The Parcel constructor reads the twenty
 * fields in the same order that writeToParcel writes them, and CREATOR hands that constructor to
 * the framework. String fields go through writeString and readString, while the Boolean and Int
 * fields go through writeValue and readValue so that a null survives the round trip.
 */
package com.melbebex.jxcapp.jxc.bean.vip

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * field null rather than failing.
 */
data class VipListItem(

    // 会员余额
    @SerializedName("balance")
    val balance: String? = null,

    // 创建时间
    @SerializedName("createTime")
    val createTime: String? = null,

    // 会员手机号
    @SerializedName("phone")
    val phone: String? = null,

    // 会员昵称
    @SerializedName("nickName")
    val nickName: String? = null,

    // 销售单数
    @SerializedName("saleOrderCount")
    val saleOrderCount: String? = null,

    // 卡号
    @SerializedName("cardId")
    val cardId: String? = null,

    // 是否提醒
    @SerializedName("birthdayReminder")
    val birthdayReminder: Boolean? = null,

    // 销售金额
    @SerializedName("saleOrderAmount")
    val saleOrderAmount: String? = null,

    // 会员头像
    @SerializedName("headPortrait")
    val headPortrait: String? = null,

    // 消费时间
    @SerializedName("lastTransactionTime")
    val lastTransactionTime: String? = null,

    // 销售均价
    @SerializedName("saleAveragePrice")
    val saleAveragePrice: String? = null,

    // 会员Id
    @SerializedName("memberId")
    val memberId: String? = null,

    // 平均消费客单价
    @SerializedName("averageConsumptionPrice")
    val averageConsumptionPrice: String? = null,

    // 会员卡号
    @SerializedName("cardNo")
    val cardNo: String? = null,

    // 下个公历生日
    @SerializedName("nextSolarBirthday")
    val nextSolarBirthday: String? = null,

    // 进货单数
    @SerializedName("purchasedOrderCount")
    val purchasedOrderCount: String? = null,

    // 生日类型
    @SerializedName("birthdayType")
    val birthdayType: Int? = null,

    // 农历生日
    @SerializedName("lunarBirthday")
    val lunarBirthday: String? = null,

    // 进货金额
    @SerializedName("purchasedOrderAmount")
    val purchasedOrderAmount: String? = null,

    // 公历生日
    @SerializedName("solarBirthday")
    val solarBirthday: String? = null
) : Parcelable
{
    // Arguments are positional and must follow the parameter order and the write order below;
    // moving one read shifts every later field into the wrong slot. The as? casts yield null when
    // a null was written.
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
            parcel.readString()) {
    }

    // The write order here is the parcel layout that the Parcel constructor reads back, so a new
    // field must be added at the same position on both sides; flags is not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(balance)
        parcel.writeString(createTime)
        parcel.writeString(phone)
        parcel.writeString(nickName)
        parcel.writeString(saleOrderCount)
        parcel.writeString(cardId)
        // writeValue is used instead of a plain boolean write so that null stays distinct from
        // false; birthdayType below uses it for the same reason.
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
        parcel.writeValue(birthdayType)
        parcel.writeString(lunarBirthday)
        parcel.writeString(purchasedOrderAmount)
        parcel.writeString(solarBirthday)
    }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so that the class exposes the static CREATOR field that
    // Parcelable requires.
    companion object CREATOR : Parcelable.Creator<VipListItem> {
        override fun createFromParcel(parcel: Parcel): VipListItem {
            return VipListItem(parcel)
        }

        /**
         * The returned array is all null slots of the requested size.
         */
        override fun newArray(size: Int): Array<VipListItem?> {
            return arrayOfNulls(size)
        }
    }

}
