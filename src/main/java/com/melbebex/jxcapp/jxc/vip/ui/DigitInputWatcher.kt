package com.melbebex.jxcapp.jxc.vip.ui

import android.text.Editable
import android.text.TextWatcher
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import java.util.regex.Pattern

/**
 * 限制小数位数
 */
class DigitInputWatcher(
    val item:VipPropListItem?,
    val maxLength:Int,
    val digitLength:Int) : TextWatcher{
    private var editStart = 0
    private var editCount = 0

    override fun afterTextChanged(s: Editable?) {
        // Empty text is skipped so the field can be cleared.
        if (s != null && !s.isEmpty()){
            //0文本1整数2数字
            val pattern =
                if (item?.option?.textType == 2) Pattern.compile("^[0-9]{0,${maxLength.toString().length}}+([.][0-9]{0,${digitLength}})?$")
            else Pattern.compile("^[0-9]{0,${maxLength.toString().length}}?$")
            if(pattern == null || pattern.matcher(s.toString()).matches()){
                return
            }else{
                // The characters just inserted are dropped, or the last character when nothing
                // was inserted. Deleting from the Editable runs this method again, so characters
                // keep being dropped until the text matches. With maxLength 100 and digitLength 2,
                // typing "12.345" gives "12.34".
                if (editCount > 0 && editStart + editCount <= s.length) {
                    s.delete(editStart, editStart + editCount)
                } else if (!s.isEmpty()) {
                    s.delete(s.length - 1, s.length)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        editStart = start
        editCount = count
    }
}
