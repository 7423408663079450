/*
 * Holds one stock inventory history line (quantities before and after, store, bill, goods and user
 * fields) as parsed by Gson and passed between Android components as a Parcelable. formSelf turns
 * the skuAttribute JSON into the propIds JSON and the propString text, overwriting both fields, so
 * readers of those two fields see skuAttribute's values only after it has run. writeToParcel and
 * the Parcel constructor move all 28 fields in the same declaration order, so adding, removing or
 * reordering a field means editing both in step.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class InventoryHisDetail(
    @SerializedName("preQty")
    val preQty: Int? = null,
    @SerializedName("propIds")
    var propIds: String? = null,
    @SerializedName("goodsInventoryQty")
    val goodsInventoryQty: Int? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("storeName")
    val storeName: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("billRemarks")
    val billRemarks: String? = null,
    @SerializedName("inventoryFlag")
    val inventoryFlag: Int? = null,
    @SerializedName("propString")
    var propString: String? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("billCode")
    val billCode: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("goodsInventoryMoney")
    val goodsInventoryMoney: Double? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("billId")
    val billId: String? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("afterQty")
    val afterQty: Int? = null,
    @SerializedName("remarks")
    val remarks: String? = null,
    val skuAttribute: String?=null
): Parcelable {
    // Nullable numbers are read with readValue so a written null comes back as null; each read
    // must sit at the same position as its write in writeToParcel, or later fields get shifted
    // values.
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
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
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()) {
    }

    // Fills propIds (JSON) and propString (comma-separated values) from the skuAttribute JSON.
    fun formSelf(){
        // With no skuAttribute, propIds and propString keep whatever values they already had.
        if (skuAttribute == null) {
            return
        }
        // Malformed JSON makes Gson throw here, and the exception leaves formSelf with both fields
        // unchanged.
        val newProps=
            Gson().fromJson<List<NewProp>>(
                skuAttribute,
                object : TypeToken<List<NewProp>>() {}.type
            )

        val propIds = mutableListOf<PropidsItem>()

        // Keeps only the first value of each attribute. A null or empty values list gives a null
        // propvName.
        newProps.forEach {
            PropidsItem().apply {
                propName=it.attributeName
                propvName=it.values?.firstOrNull()
            }.let {
                propIds.add(it)
            }
        }

        // Builds one entry per attribute in list order; a null propvName becomes an empty string
        // so positions stay aligned with propIds. For example, values Red then null give "Red,".
        val propString= mutableListOf<String>()
        propIds.forEach {
            propString.add(it.propvName.orEmpty())
        }
        // Serializes the PropidsItem list back to a JSON string; toJson already returns a String.
        this.propIds=Gson().toJson(propIds).toString()
        this.propString=propString.joinToString(",")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each boxed number with its type and keeps null, matching readValue in
        // the constructor.
        parcel.writeValue(preQty)
        parcel.writeString(propIds)
        parcel.writeValue(goodsInventoryQty)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeString(storeName)
        parcel.writeString(id)
        parcel.writeString(goodsName)
        parcel.writeString(goodsSkuCode)
        parcel.writeString(billRemarks)
        parcel.writeValue(inventoryFlag)
        parcel.writeString(propString)
        parcel.writeString(updateUser)
        parcel.writeString(updateUserName)
        parcel.writeString(billCode)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeValue(goodsInventoryMoney)
        parcel.writeString(createTime)
        parcel.writeString(billId)
        parcel.writeString(tenantId)
        parcel.writeString(createUser)
        parcel.writeString(createUserName)
        parcel.writeString(goodsSpuCode)
        parcel.writeValue(isDel)
        parcel.writeValue(afterQty)
        parcel.writeString(remarks)
        parcel.writeString(skuAttribute)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The Android framework finds this creator through the CREATOR name to rebuild instances from
    // a parcel.
    companion object CREATOR : Parcelable.Creator<InventoryHisDetail> {
        override fun createFromParcel(parcel: Parcel): InventoryHisDetail {
            return InventoryHisDetail(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for the framework to fill when
         * unparceling arrays.
         */
        override fun newArray(size: Int): Array<InventoryHisDetail?> {
            return arrayOfNulls(size)
        }
    }

}
