package util

import android.content.Context
import android.util.TypedValue

/**
 * Screen size and dp/px/sp conversions. Callers reach the members directly
 * (DensityUtil.dpToPx), through DensityUtil.instance or through DensityUtil.converter.
 */
object DensityUtil {

    @JvmStatic
    val instance: DensityUtil
        get() = this

    @JvmStatic
    val converter: DensityUtil
        get() = this

    /** [dp] in pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics) + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    /** The size in pixels of a spacer block of [dp] (the gaps between list sections). */
    @JvmStatic
    fun blockSize(context: Context, dp: Float): Int = dpToPx(context, dp)

    /** [px] as a text size in sp, for TextView.textSize. */
    @JvmStatic
    fun px2sp(context: Context, px: Float): Float = px / context.resources.displayMetrics.scaledDensity

    @JvmStatic
    fun sp2px(context: Context, sp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics) + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun screenHeight(context: Context): Int = getScreenHeight(context)
}
