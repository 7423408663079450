/*
 * A form row for FormItemControl built around an editable field, with a key label and a required
 * marker. A TextWatcher enforces maxLength by cutting overlong text back through setValue.
 * setValue also reports the key and value to the listener given to setOnValueChange, but typing
 * alone does not trigger that report. setOnValueEvent turns the row into a picker: it shows the
 * arrow, stops editing through disableInteraction, and sends taps on the row and on the field to a
 * callback. setSimpleInputType picks the keyboard type by name.
 */
package com.melbebex.jxcapp.jxc.supplier.form.view

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.supplier.form.SimpleInputType
import e.e.b.ViewIds
import e.e.b.d.j.d.g.FormItemControl

/**
 * @Description 表单编辑输入视图
 */
class SimpleEditView @JvmOverloads constructor(
    context: Context): LinearLayout(context), FormItemControl {

    private var itemTag: Any? = null

    private var valueListener: ((Pair<String, String>) -> Unit)? = null

    /**
     * Zero or a negative value means no length limit.
     */
    var maxLength = 0

    init {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_form_feed_back_view, this, true)
        //第一次视图校验编辑校验隐藏
        findViewById<AppCompatImageButton>(ViewIds.feed_back_more).visibility = View.INVISIBLE

        findViewById<AppCompatEditText>(ViewIds.feed_back_value).addTextChangedListener(object: TextWatcher{

            override fun afterTextChanged(s: Editable?) {

                // Example: maxLength 5, text "abcdefg" with the cursor at 7 becomes "abcde" with
                // the cursor at 5; a cursor at 3 stays at 3.
                if (maxLength <= 0) return

                val keyword = s.toString()
                if (keyword.length > maxLength) {
                    // The cursor is read before setValue because setText resets the selection.
                    val selEndIndex = Selection.getSelectionEnd(findViewById<AppCompatEditText>(ViewIds.feed_back_value).text)
                    val newValue = keyword.substring(0, maxLength)
                    // setValue calls setText, which runs afterTextChanged again; the new length is
                    // within maxLength, so that pass returns at once. The cut also fires
                    // valueListener.
                    setValue(newValue)
                    //新字符串的长度
                    val newLen = newValue.length
                    //旧光标位置超过字符串长度
                    var newSelEndIndex = if (selEndIndex > newLen) newLen else selEndIndex
                    //设置新光标所在的位置
                    Selection.setSelection(findViewById<AppCompatEditText>(ViewIds.feed_back_value).text, newSelEndIndex)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun setHint(hint: String) {
        // Setting a hint also clears any text, and it does this without calling setValue, so the
        // listener is not told.
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).setText("", TextView.BufferType.EDITABLE)
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).hint = hint
    }

    override fun getItemTag(): Any? = itemTag

    override fun getKey() = findViewById<AppCompatTextView>(ViewIds.feed_back_key).text.toString().trim()

    //必填项， 设置后不能改变逻辑
    override fun setRequired(required: Boolean) {
        findViewById<AppCompatTextView>(ViewIds.feed_back_must).visibility = if (required) View.VISIBLE else View.INVISIBLE
    }

    override fun getRequired(): Boolean = findViewById<AppCompatTextView>(ViewIds.feed_back_must).visibility == View.VISIBLE

    /**
     * The value is trimmed, so "  abc " is returned as "abc", while the field keeps the spaces.
     */
    override fun getValue() = findViewById<AppCompatEditText>(ViewIds.feed_back_value).text.toString().trim()

    override fun setItemTag(value: Any?) {
        itemTag = value
    }

    override fun setKey(key: String) {
        findViewById<AppCompatTextView>(ViewIds.feed_back_key).text = key
    }

    override fun setOnValueChange(block: (Pair<String, String>) -> Unit) {
        valueListener = block
    }

    fun setOnValueEvent(itemClick: (View) -> Unit) {
        findViewById<AppCompatImageButton>(ViewIds.feed_back_more).visibility = View.VISIBLE
        // Editing is turned off before the row is made clickable, so taps open the picker instead
        // of the keyboard.
        disableInteraction()
        //当前视图也可以响应触摸事件
        isClickable = true
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).clickWithTrigger {
            itemClick(it)
        }
        clickWithTrigger {
            itemClick(it)
        }
    }

    override fun setValue(value: String) {
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).setText(value, TextView.BufferType.EDITABLE)
        valueListener?.invoke(Pair(getKey(), value))
    }

    override fun setVisibility(visibility: Boolean) {
        this.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun disableInteraction() {

        findViewById<AppCompatEditText>(ViewIds.feed_back_value).isCursorVisible = false
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).isFocusable = false
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).isFocusableInTouchMode = false
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).setOnKeyListener(null)
    }

    fun setSimpleInputType(inputStr: String) {
        // A name that matches none of the three types leaves the input type unchanged, but the
        // line settings below still apply.
        if (inputStr == SimpleInputType.Text.name) {
            findViewById<AppCompatEditText>(ViewIds.feed_back_value).inputType = SimpleInputType.Text.inputType
        } else if (inputStr == SimpleInputType.Phone.name) {
            findViewById<AppCompatEditText>(ViewIds.feed_back_value).inputType = SimpleInputType.Phone.inputType
        } else if (inputStr == SimpleInputType.WeChat.name) {
            findViewById<AppCompatEditText>(ViewIds.feed_back_value).inputType = SimpleInputType.WeChat.inputType
        }
        // These run after the input type is set so the field stays multi-line and wraps text
        // instead of scrolling sideways.
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).setSingleLine(false)
        findViewById<AppCompatEditText>(ViewIds.feed_back_value).setHorizontallyScrolling(false)
    }
}
