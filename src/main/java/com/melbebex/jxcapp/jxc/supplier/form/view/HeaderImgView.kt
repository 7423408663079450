/*
 * A form row for FormItemControl that shows a key label, a required marker and an image loaded
 * from a string value. The value lives in itemTag: setValue stores it and loads the image, and
 * getValue reads it back. Clicking is opt-in through setOnValueEvent, which shows the arrow button
 * and routes taps on the row and on the image to one callback. disableInteraction hides the arrow
 * and clears both listeners. setHint and setOnValueChange do nothing, so this row never reports
 * value changes.
 */
package com.melbebex.jxcapp.jxc.supplier.form.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import e.e.a.a.i.ImageLoader2
import e.e.b.ViewIds
import e.e.b.d.j.d.g.FormItemControl

/**
 * @Description 表单用户选择视图
 */
class HeaderImgView @JvmOverloads constructor(
    context: Context) : LinearLayout(context), FormItemControl {

    private var itemTag: Any? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_form_header_img_view, this, true)
        // The marker starts hidden, so getRequired is false until setRequired(true) is called.
        findViewById<AppCompatTextView>(ViewIds.feed_back_must).visibility = View.INVISIBLE
    }

    override fun setHint(hint: String) {

    }

    override fun getItemTag(): Any? = itemTag

    override fun getKey() = findViewById<AppCompatTextView>(ViewIds.feed_back_key).text.toString().trim()

    //必填项， 设置后不能改变逻辑
    override fun setRequired(required: Boolean) {
        findViewById<AppCompatTextView>(ViewIds.feed_back_must).visibility = if (required) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Required state has no field of its own and is read back from the marker's visibility.
     */
    override fun getRequired(): Boolean = findViewById<AppCompatTextView>(ViewIds.feed_back_must).visibility == View.VISIBLE

    /**
     * itemTag must hold a String or null; null yields "", and any other type makes the cast throw.
     */
    override fun getValue() = getItemTag() as String? ?: ""

    override fun setItemTag(value: Any?) {
        itemTag = value
    }

    override fun setKey(key: String) {
        findViewById<AppCompatTextView>(ViewIds.feed_back_key).text = key
    }


    override fun setOnValueChange(block: (Pair<String, String>) -> Unit) {
    }

    fun setOnValueEvent(itemClick: (View) -> Unit) {

        findViewById<AppCompatImageButton>(ViewIds.feed_back_more).visibility = View.VISIBLE
        isClickable = true
        findViewById<AppCompatImageView>(ViewIds.feed_back_value).clickWithTrigger {
            itemClick(it)
        }
        clickWithTrigger {
            itemClick(it)
        }
    }

    override fun setValue(value: String) {
        setItemTag(value)
        // The stored string is passed to ImageLoader2 as the image source, with the default round
        // head drawable as the fallback.
        ImageLoader2.loadImage(value, R.mipmap.head_round_default, findViewById<AppCompatImageView>(ViewIds.feed_back_value))
    }


    override fun setVisibility(visibility: Boolean) {
        // False uses GONE, so a hidden row also gives up its space in the form.
        this.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun disableInteraction() {
        findViewById<AppCompatImageButton>(ViewIds.feed_back_more).visibility = View.INVISIBLE

        isFocusable = false
        isFocusableInTouchMode = false
        setOnClickListener(null)
        findViewById<AppCompatImageView>(ViewIds.feed_back_value).setOnClickListener(null)
    }

}
