/*
 * An editable prop value whose id is fixed while name and type can change.
 */
package com.melbebex.android.jxc.bean.vip.prop

data class PropValuesEditItem(
    val id: String? = null,
    var name: String? = null,
    var type: Int? = null
)
