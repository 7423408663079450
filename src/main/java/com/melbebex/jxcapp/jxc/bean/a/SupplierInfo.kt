/*
 * Maps a supplier's name and Long id from JSON; either is null when absent.
 */
package com.melbebex.jxcapp.jxc.bean.a

import com.google.gson.annotations.SerializedName

data class SupplierInfo(
	@SerializedName("supplierName")
	val supplierName: String? = null,
	@SerializedName("supplierId")
	val supplierId: Long? = null
)
