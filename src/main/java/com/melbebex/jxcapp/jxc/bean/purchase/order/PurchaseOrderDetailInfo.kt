/*
 * Holds a purchase order's header fields and goods lines as Gson decodes them from JSON, and lets
 * the whole object pass between Android components as a Parcelable. writeToParcel flattens every
 * property in declaration order, and the Parcel constructor reads them back in that same order.
 * CREATOR calls that constructor when the framework rebuilds the object. The goods list and the
 * creator info are written through their own Parcelable support, so those types must stay
 * parcelable as well.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.jxcapp.jxc.bean.sales.Cashier
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Gson leaves any property whose key is missing from the JSON
 * at null, and callers can build partial instances. Only the var properties can be changed after
 * the object is created.
 */
data class PurchaseOrderDetailInfo(

    @SerializedName("supplierId") val supplierId: String? = null,

    @SerializedName("accountName") var accountName: String? = null,

    @SerializedName("channel") val channel: Int? = null,

    @SerializedName("createUserName") val createUserName: String? = null,

    @SerializedName("remark") var remark: String? = null,

    @SerializedName("transTypeId") val transTypeId: String? = null,

    @SerializedName("storeName") val storeName: String? = null,

    @SerializedName("id") val id: String? = null,

    @SerializedName("purchaseOrderViewGoodsVO") var purchaseOrderViewGoodsVO: MutableList<PurchaseOrderDetail>? = null,

    @SerializedName("supplierName") var supplierName: String? = null,

    @SerializedName("updateUserName") val updateUserName: String? = null,

    @SerializedName("updateUser") val updateUser: String? = null,

    @SerializedName("updateTime") val updateTime: String? = null,

    @SerializedName("storeId") val storeId: String? = null,

    @SerializedName("version") val version: String? = null,

    @SerializedName("orderTransactionMoney") var orderTransactionMoney: Double? = null,

    @SerializedName("accountId") val accountId: String? = null,

    @SerializedName("createTime") var createTime: String? = null,

    @SerializedName("orderSkuQty") var orderSkuQty: Int? = null,

    @SerializedName("orderSpuQty") val orderSpuQty: Int? = null,

    @SerializedName("tenantId") val tenantId: String? = null,

    @SerializedName("createUser") val createUser: String? = null,

    @SerializedName("orderCode") var orderCode: String? = null,

    @SerializedName("isDel") val isDel: Int? = null,

    @SerializedName("status") val status: Int? = null,

    @SerializedName("returnFlag") val returnFlag: String? = null,

    @SerializedName("createUserInfo") var createUserInfo: Cashier? = null

) : Parcelable {
    // Reads values by position, so the nth read must match the nth write in writeToParcel or every
    // later field receives shifted data. Adding a property means adding it at the same place in
    // both. Boxed numbers use readValue so that a written null comes back as null rather than 0.
    // For example, a null orderSkuQty is written as a null tag, read back as null, and left
    // unchanged by the as? cast.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PurchaseOrderDetail.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readParcelable(Cashier::class.java.classLoader)
    ) {
    }

    // Strings are written directly, while nullable numbers go through writeValue, which records a
    // type tag so that null and real values stay distinguishable.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supplierId)
        parcel.writeString(accountName)
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeString(transTypeId)
        parcel.writeString(storeName)
        parcel.writeString(id)
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null; otherwise each element writes itself after the size.
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeString(supplierName)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeValue(orderTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeString(tenantId)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeValue(isDel)
        parcel.writeValue(status)
        parcel.writeString(returnFlag)
        // writeParcelable stores the class name first so that readParcelable can recreate the
        // object with the given class loader; a null value round-trips as null.
        parcel.writeParcelable(createUserInfo, flags)
    }

    // Returning 0 marks no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The framework finds this companion by the name CREATOR when it unparcels the object.
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetailInfo> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetailInfo {
            return PurchaseOrderDetailInfo(parcel)
        }

        /**
         * The returned array is filled with nulls; it is used when the framework unparcels arrays
         * of this type.
         */
        override fun newArray(size: Int): Array<PurchaseOrderDetailInfo?> {
            return arrayOfNulls(size)
        }
    }


}
