/*
 * Holds a supplier's name and id decoded from JSON by Gson; it is not Parcelable.
 */
package com.melbebex.android.jxc.bean.order

import com.google.gson.annotations.SerializedName

data class SupplierInfo(
    @SerializedName("supplierName")
    val supplierName: String? = null,
    @SerializedName("supplierId")
    val supplierId: Long? = null
)
