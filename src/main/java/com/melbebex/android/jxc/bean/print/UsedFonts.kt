/*
 * Wraps one untyped value, any, with data class equality and copying.
 */
package com.melbebex.android.jxc.bean.print

data class UsedFonts (
        val any: Any? = null
)
