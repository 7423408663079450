/*
 * Pairs a boolean flag with an integer type, with no behaviour.
 */
package com.melbebex.android.jxc.bean

data class PermissionBean(
    var  boolean: Boolean,
    var  type: Int
)
