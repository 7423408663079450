/*
 * An image view that draws a caption over its picture. setImageResource looks the resource up in
 * WORDS, and onDraw writes the matching text in white, centred.
 */
package com.melbebex.jxc.library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import com.melbebex.android.jxc.R

/**
 * The title bar's right-hand image button: draws over its art, centred, the word that goes with the
 * art the screen gives it (as the layouts' ButtonWord: 13sp, white).
 */
class TitleImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, resources.displayMetrics)
    }

    private var word: String? = null

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        // Art with no entry in WORDS gives null, so no text is drawn; of the members shown, only
        // this setter changes the word.
        word = WORDS[resId]
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Subtracting ascent (which is negative) and descent centres the text vertically; a 100 px
        // view with ascent -12 and descent 3 puts the baseline at 54.5.
        word?.let { canvas.drawText(it, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint) }
    }

    companion object {
        private val WORDS = mapOf(
            R.mipmap.title_add to "新增",
            R.mipmap.title_help to "帮助",
            R.mipmap.title_scan to "扫码",
            R.mipmap.title_filter to "筛选",
            R.mipmap.title_more to "更多",
            R.mipmap.title_delete to "删除",
            R.mipmap.title_home to "首页"
        )
    }
}
