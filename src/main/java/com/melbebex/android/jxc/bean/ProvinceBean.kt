/*
 * Gson-mapped region entry with parent, name and value, usable as a picker item.
 */
package com.melbebex.android.jxc.bean

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class ProvinceBean(

	@field:SerializedName("parent")
	val parent: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("value")
	val value: String? = null
):IPickerViewData {
    /**
     * The picker shows only the name; a null name gives null text.
     */
    override fun getPickerViewText(): String? {
        return name
    }


}
