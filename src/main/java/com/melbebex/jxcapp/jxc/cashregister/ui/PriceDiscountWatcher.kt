/*
 * Checks a typed discount and previews the discounted price in the zhe_text view. onTextChanged
 * records where the last edit landed. afterTextChanged shows the plain retail price for empty
 * input, removes an insertion that breaks the pattern, or otherwise shows the retail price times
 * the discount over ten.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import java.util.regex.Pattern

/**
 * 单个折扣监听器
 */
internal class PriceDiscountWatcher(private val view: View, values: Array<String>, private val detail: CommonGoodsDetail) : TextWatcher {
    /**
     * Start and length of the text inserted by the latest change, used to undo exactly that
     * insertion.
     */
    private var editStart = 0
    private var editCount = 0

    override fun afterTextChanged(s: Editable?) {
        if (s == null || s.isEmpty()) {
            //未输入内容
            view.findViewById<TextView>(R.id.zhe_text).text = "折，折后价：￥" + String.format("%.2f", detail.retailPrice ?: 0.0)
            return
        }

        /** 输入含小数点最多两位  */
        val format = "^([0-9]{0})\\d([.][0-9]?)?$"
        val pattern: Pattern? = Pattern.compile(format)

        // The pattern takes one digit, optionally a point and at most one more digit: "8" or "8.5"
        // pass, "85" fails. Deleting fires this watcher again on the shortened text.
        if (pattern?.matcher(s.toString())?.matches() == false && s.isNotEmpty()) {
            //输入错误，不含小数点两位
            if (editCount > 0 && editStart + editCount <= s.length) {
                s.delete(editStart, editStart + editCount)
            } else {
                s.delete(s.length - 1, s.length)
            }
            return
        }

        // Retail price 100.0 with input 8.5 gives 100 × 8.5 / 10 = 85.00.
        view.findViewById<TextView>(R.id.zhe_text).text = "折，折后价：￥" + String.format("%.2f", (detail.retailPrice ?: 0.0) * (s.toString()).trim().toDouble() / 10)

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        editStart = start
        editCount = count
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }


}
