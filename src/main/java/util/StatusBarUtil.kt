package util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Colours the status bar. [lightIcons] true keeps the icons white (for dark bars); false asks for
 * dark icons (for light bars, API 23+). StatusBarUtil.helper (also imported as StatusBarHelper)
 * takes a colour resource instead of a colour.
 */
object StatusBarUtil {

    @JvmStatic
    val helper: Helper
        get() = Helper

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorInt color: Int, lightIcons: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            decor.systemUiVisibility = if (lightIcons) {
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    @JvmStatic
    fun setStatusBarColorRes(activity: Activity, @ColorRes colorRes: Int, lightIcons: Boolean) =
        setStatusBarColor(activity, ContextCompat.getColor(activity, colorRes), lightIcons)

    /** The same job with a colour resource. */
    object Helper {
        @JvmStatic
        fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int, lightIcons: Boolean) =
            setStatusBarColorRes(activity, colorRes, lightIcons)
    }
}
