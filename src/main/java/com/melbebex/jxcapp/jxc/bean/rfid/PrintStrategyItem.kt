/*
 * Gson maps the JSON key id onto strategyId; extending LitePalSupport lets LitePal save each print
 * strategy as a database row.
 */
package com.melbebex.jxcapp.jxc.bean.rfid

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

data class PrintStrategyItem(
    @SerializedName("is_open")
    val isOpen: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val strategyId: Int? = null,
    @SerializedName("option")
    val option: Int? = null
) : LitePalSupport()
