/*
 * Shows a form row whose value is an image. setValue stores the given string in the same field
 * that setItemTag writes, then hands it to ImageLoader with a round default picture, and getValue
 * reads that field back as a string. setOnValueEvent turns the row into a tappable picker: it
 * shows the arrow and sends taps on both the row and the image to one callback. resetState hides
 * the arrow and removes those listeners again.
 */
package com.melbebex.android.jxc.supplier.form.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.layout_form_header_img_view.view.*

class HeaderImgView(context: Context) : LinearLayout(context), FormItemView {

    private var itemTag: Any? = null

    init {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_form_header_img_view, this, true)
        // The required star starts hidden, but as INVISIBLE it still takes up its space in the
        // row.
        tvStar.visibility = View.INVISIBLE
    }

    fun resetState() {
        ibNext.visibility = View.INVISIBLE
        isFocusable = false
        isFocusableInTouchMode = false
        setOnClickListener(null)
        feed_back_value.setOnClickListener(null)
    }

    fun setKey(value: String) {
        tvKey.text = value
    }

    override fun getKey() = tvKey.text.trim().toString()

    // The header image has no hint text
    fun setHint(value: String) {
    }

    fun setRequired(isRequired: Boolean) {
        tvStar.visibility = if (isRequired) View.VISIBLE else View.INVISIBLE
    }

    fun getRequired() = tvStar.visibility == View.VISIBLE

    // Returns an empty string when no value or tag has been stored.
    override fun getValue() = getItemTag() as String? ?: ""

    fun setValue(value: String) {
        itemTag = value
        ImageLoader.loadImage(value, R.mipmap.head_round_default, feed_back_value)
    }

    override fun getItemTag() = itemTag

    fun setItemTag(obj: Any?) {
        itemTag = obj
    }

    // GONE removes the whole row from the layout, unlike the INVISIBLE used for the star.
    override fun setVisibility(isVisible: Boolean) {
        visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private var valueChangeListener: ((Pair<String, String>) -> Unit)? = null

    override fun setOnValueChange(block: (Pair<String, String>) -> Unit) {
        valueChangeListener = block
    }

    fun setOnValueEvent(itemClick: (View) -> Unit) {
        ibNext.visibility = View.VISIBLE
        isClickable = true
        feed_back_value.clickWithTrigger { itemClick.invoke(it) }
        clickWithTrigger { itemClick.invoke(it) }
    }
}
