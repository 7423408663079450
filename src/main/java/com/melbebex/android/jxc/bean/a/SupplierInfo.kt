package com.melbebex.android.jxc.bean.a

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Plain JSON holder, not Parcelable, so it cannot go into a Parcel as it is.
 */
data class SupplierInfo(
    @JsonName("supplierName")
    val supplierName: String? = null,
    @JsonName("supplierId")
    val supplierId: Long? = null
)
