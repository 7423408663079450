/*
 * Wraps the usedFonts JSON object in one untyped field.
 */
package com.melbebex.jxcapp.jxc.bean.print

data class UsedFonts(
        val any: Any? = null
)
