/*
 * Gives one picker entry with a name, a value and a parent reference, all mapped by Gson.
 */
package com.melbebex.jxcapp.jxc.bean

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class ProvinceBean(
        @SerializedName("parent")
        val parent: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("value")
        val value: String? = null
) : IPickerViewData {
    /**
     * The picker shows the name, which is null if the JSON had no name field.
     */
    override fun getPickerViewText(): String? {
        return name
    }
}
