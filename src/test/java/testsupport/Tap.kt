package testsupport

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

private fun shownText(v: View, text: String): TextView? {
    if (v.visibility != View.VISIBLE) return null
    if (v is TextView && v.text.toString() == text) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) shownText(v.getChildAt(i), text)?.let { return it }
    return null
}

/**
 * Taps the text [label] that shows under [root] (laid out and drawn as on a phone, so a drawer slides open) where
 * a person would: on the view around it that listens.
 */
fun tap(root: View, label: String) {
    var v: View? = null
    Wait.until({
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        root.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        v = shownText(root, label)
        v != null
    }, Duration.ofMillis(100))
    assertNotNull("\"$label\" shows (last toast: ${ShadowToast.getTextOfLatestToast()})", v)
    while (!v!!.isClickable) v = v!!.parent as View
    Thread.sleep(510) // a view takes no second tap within 500 ms
    v!!.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

fun tap(screen: Activity, label: String) = tap(screen.window.decorView, label)
