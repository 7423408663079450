/*
 * Keeps the discounted-price label in the given view in step with the discount field.
 * onTextChanged records where each edit starts and how many characters it inserted.
 * afterTextChanged uses those values to trim input that breaks the format, then shows retailPrice
 * × discount ÷ 10.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import app.res.ids.ViewIds
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 监听当前折扣值修改
 */
class DiscountTextWatcher(private val view: View, fragment: CashRegisterFragment, ss: Array<String>, private val detail: CommonGoodsDetail) : TextWatcher {
    private var editStart = 0
    /**
     * This is 0 for a pure deletion, which sends afterTextChanged to its last-character branch.
     */
    private var editCount = 0

    override fun afterTextChanged(text: Editable?) {
        if (text.isNullOrEmpty()) {
            // An empty field shows the undiscounted retail price, or 0.00 when the price is null.
            view.findViewById<AppCompatTextView>(ViewIds.zhe_text).text = "折，折后价：￥${String.format("%.2f", detail.retailPrice ?: 0.0)}"
        } else {
            var matcher: Matcher? = null
            // Accepts one digit, optionally followed by a dot and one more digit: "8" and "8.5"
            // pass, "85" fails.
            var pattern: Pattern = Pattern.compile("^([0-9]{0})\\d([.][0-9]?)?$")
            matcher = pattern.matcher(text.toString())
            // The characters just inserted are removed, or the last character when nothing was
            // inserted. That edit fires this method again, so the text is trimmed until it matches.
            if (!matcher.matches() && text.isNotEmpty()) {
                // Typing "3" after "8.5" gives start 3 and count 1, so only that "3" is removed.
                if (editCount > 0 && editStart + editCount <= text.length) {
                    text.delete(editStart, editStart + editCount)
                } else {
                    // Deleting the dot from "8.5" leaves "85" with count 0, so the last character
                    // is cut and "8" remains.
                    text.delete(text.length - 1, text.length)
                }
                return
            }
            // Example: retailPrice 100.0 and input "8.5" show 85.00; a null price counts as 0.0.
            val num = text.toString().trim().toDouble()//输入的折扣
            view.findViewById<AppCompatTextView>(ViewIds.zhe_text).text = "折，折后价：￥${String.format("%.2f", (detail.retailPrice
                    ?: 0.0) * num / 10)}"
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        editStart = start
        editCount = count
    }

}
