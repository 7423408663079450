/*
 * Shows a labelled text-entry row for a form, with an optional required star and an optional
 * arrow. A text watcher installed at construction cuts off any input beyond maxLength. setValue
 * replaces the text and reports the label and new text to the listener given through
 * setOnValueChange, while typing alone does not notify that listener. setOnValueEvent switches the
 * row from typing to a tap-driven picker by disabling editing and sending taps to a callback.
 */
package com.melbebex.android.jxc.supplier.form.view

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.supplier.form.SimpleInputType
import kotlinx.android.synthetic.main.layout_form_feed_back_view.view.*

class SimpleEditView(context: Context) : LinearLayout(context), FormItemView {

    private var itemTag: Any? = null

    private var valueChangeListener: ((Pair<String, String>) -> Unit)? = null

    init {
        initView(context)
    }

    // Zero or less means no limit, and the watcher then returns at once.
    private var maxLength = 0

    fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_form_feed_back_view, this, true)
        ibNext.visibility = View.INVISIBLE
        feed_back_value.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (maxLength <= 0) {
                    return
                }
                val editStr = s.toString()
                if (editStr.length > maxLength) { // 超过最大输入字数
                    val finalSelection = Selection.getSelectionEnd(feed_back_value.text)
                    val limitText = editStr.substring(0, maxLength)
                    // Cutting through setValue changes the text again and reruns this watcher.
                    // That second pass stops because the length now equals maxLength, and the cut
                    // also notifies the value listener.
                    setValue(limitText)
                    // For example, with maxLength 5, typing "abcdefg" with the cursor at 7 sets
                    // the text to "abcde" and clamps the cursor to 5.
                    val newSelection = if (finalSelection > limitText.length) {
                        limitText.length
                    } else {
                        finalSelection
                    }
                    Selection.setSelection(feed_back_value.text, newSelection)
                }
            }
        })
    }

    // Removing focus and cursor keeps the keyboard from opening, so a tap reaches the click
    // handlers set in setOnValueEvent.
    fun disableEditing() {
        feed_back_value.isCursorVisible = false
        feed_back_value.isFocusable = false
        feed_back_value.isFocusableInTouchMode = false
        feed_back_value.setOnKeyListener(null)
    }

    fun setMaxLength(length: Int) {
        maxLength = length
    }

    override fun getKey() = tvKey.text.trim().toString()


    fun setKey(value: String) {
        tvKey.text = value
    }

    // Trimmed, whereas the listener called from setValue receives the untrimmed string.
    override fun getValue() = feed_back_value.text.toString().trim()

    fun setOnValueEvent(itemClick: (View) -> Unit) {
        ibNext.visibility = View.VISIBLE
        disableEditing()
        isClickable = true
        feed_back_value.clickWithTrigger { itemClick.invoke(it) }
        clickWithTrigger { itemClick.invoke(it) }
    }

    fun getRequired() = tvStar.visibility == View.VISIBLE

    fun setSimpleInputType(inputStr: String) {
        // A name that matches none of the three SimpleInputType entries leaves the current input
        // type unchanged.
        when (inputStr) {
            SimpleInputType.Text.name -> {
                feed_back_value.inputType = SimpleInputType.Text.inputType
            }
            SimpleInputType.Phone.name -> {
                feed_back_value.inputType = SimpleInputType.Phone.inputType
            }
            SimpleInputType.WeChat.name -> {
                feed_back_value.inputType = SimpleInputType.WeChat.inputType
            }
        }
        // These run after any input type change, so the field always ends up multi-line and
        // wrapping.
        feed_back_value.setSingleLine(false)
        feed_back_value.setHorizontallyScrolling(false)
    }

    override fun getItemTag() = itemTag

    fun setItemTag(obj: Any?) {
        itemTag = obj
    }

    override fun setVisibility(isVisible: Boolean) {
        this.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setRequired(isRequired: Boolean) {
        tvStar.visibility = if (isRequired) View.VISIBLE else View.INVISIBLE
    }

    fun setValue(value: String) {
        feed_back_value.setText(value, TextView.BufferType.EDITABLE)
        valueChangeListener?.invoke(getKey() to value)
    }

    fun setHint(value: String) {
        // The text is cleared through setText directly, so unlike setValue this does not notify
        // the value listener.
        feed_back_value.setText("", TextView.BufferType.EDITABLE)
        feed_back_value.hint = value
    }

    override fun setOnValueChange(block: (Pair<String, String>) -> Unit) {
        valueChangeListener = block
    }
}
