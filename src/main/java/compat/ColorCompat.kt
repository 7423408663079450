package compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Colour and drawable look-ups through ContextCompat (the theme-aware calls on every API level). */
object ColorCompat {

    @JvmStatic
    fun getColor(context: Context?, @ColorRes id: Int): Int =
        ContextCompat.getColor(requireNotNull(context) { "no context" }, id)

    @JvmStatic
    fun getDrawable(context: Context?, @DrawableRes id: Int): Drawable? =
        ContextCompat.getDrawable(requireNotNull(context) { "no context" }, id)
}
