/*
 * Holds one cash order record parsed from JSON by Gson and lets it pass between Android components
 * as a Parcelable. Each @SerializedName ties a property to a JSON key of the same spelling. Every
 * property is nullable with a null default, so keys missing from the response stay null. The
 * secondary constructor rebuilds an instance by reading the parcel in exactly the order
 * writeToParcel writes it, so the two lists of calls must change together.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Gson can use to create instances.
 */
data class CashResult(
    @SerializedName("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem>? = null,
    @SerializedName("buyerInfo")
    val buyerInfo: BuyerInfo? = null,
    @SerializedName("creater")
    val creater: Creater? = null,
    @SerializedName("orderType")
    val orderType: Int? = null,
    @SerializedName("refundState")
    val refundState: String? = null,
    @SerializedName("realPay")
    val realPay: String? = null,
    @SerializedName("eraseMoney")
    val eraseMoney: String? = null,
    @SerializedName("num")
    val num: Int? = null,
    @SerializedName("channel")
    val channel: Int? = null,
    @SerializedName("discount")
    val discount: Double? = null,
    @SerializedName("orderNum")
    val orderNum: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("discountMoney")
    val discountMoney: String? = null,
    @SerializedName("oldId")
    val oldId: String? = null,
    @SerializedName("refundStateDesc")
    val refundStateDesc: String? = null,
    @SerializedName("storeId")
    val storeId: Long? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("retailMoney")
    val retailMoney: String? = null,
    @SerializedName("orderTypeDesc")
    val orderTypeDesc: String? = null,
    @SerializedName("preferentialType")
    val preferentialType: Int? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("merchantId")
    val merchantId: Long? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("itemTotalMoney")
    val itemTotalMoney: String? = null,
    @SerializedName("status")
    val status: String? = null
) : Parcelable {
    // Named CREATOR so the JVM sees a static CREATOR field, which the Android framework looks up
    // to unparcel this type; createFromParcel hands the parcel to the secondary constructor below.
    companion object CREATOR : Parcelable.Creator<CashResult> {
        override fun createFromParcel(parcel: Parcel): CashResult {
            return CashResult(parcel)
        }

        override fun newArray(size: Int): Array<CashResult?> {
            return arrayOfNulls(size)
        }
    }

    // Reads all 27 values by position. A read out of step with writeToParcel, such as reading num
    // before eraseMoney, would shift every later field and misread the values. Boxed numbers come
    // back through readValue, and as? turns a stored null into null instead of throwing.
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(SalesmanInfoItem.CREATOR),
        parcel.readParcelable(BuyerInfo::class.java.classLoader),
        parcel.readParcelable(Creater::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null salesmanInfo is written as a length of -1, which createTypedArrayList turns back
        // into null rather than an empty list.
        parcel.writeTypedList(salesmanInfo)
        parcel.writeParcelable(buyerInfo, flags)
        parcel.writeParcelable(creater, flags)
        // writeValue writes a type tag before the number, so a null Int, Long or Double stays
        // null; a plain writeInt could not express that.
        parcel.writeValue(orderType)
        parcel.writeString(refundState)
        parcel.writeString(realPay)
        parcel.writeString(eraseMoney)
        parcel.writeValue(num)
        parcel.writeValue(channel)
        parcel.writeValue(discount)
        parcel.writeString(orderNum)
        parcel.writeString(remark)
        parcel.writeString(updateTime)
        parcel.writeString(discountMoney)
        parcel.writeString(oldId)
        parcel.writeString(refundStateDesc)
        parcel.writeValue(storeId)
        parcel.writeString(title)
        parcel.writeString(retailMoney)
        parcel.writeString(orderTypeDesc)
        parcel.writeValue(preferentialType)
        parcel.writeString(createTime)
        parcel.writeValue(merchantId)
        parcel.writeString(imageUrl)
        parcel.writeValue(id)
        parcel.writeString(itemTotalMoney)
        parcel.writeString(status)
    }

    // Returns 0, which reports no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }
}
