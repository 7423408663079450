/*
 * Watches the discount field and keeps the discounted-price label under it up to date. The
 * discount is in tenths, so the label shows retail price × input / 10. Input that fails the
 * pattern check is cut back one character at a time.
 */
package com.melbebex.android.jxc.cashregister

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import res.ViewIds
import java.util.regex.Pattern

/**
 * 折扣文本框监听实现
 */
class DiscountTextWatcher(
    private val view: View,
    private val detail: CommonGoodsDetail
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // With empty input, the label shows the undiscounted retail price, or 0 when the retail
        // price is null.
        if (editable == null || editable.isEmpty()) {
            view.findViewById<AppCompatTextView>(ViewIds.discountPriceText).text =
                "折，折后价：￥${String.format("", detail.retailPrice ?: 0.00)}"
            return
        }

        val regEx = Pattern.compile("")

        if (regEx != null && !regEx.matcher(editable.toString()).matches() && editable.isNotEmpty()) {
            // Deleting a character edits the text again and fires this watcher again, so the
            // shorter text is checked in turn.
            editable.delete(editable.length - 1, editable.length)
            return
        }

        // For example, retail 100 with input 8 gives 100 × 8 / 10 = 80.
        view.findViewById<AppCompatTextView>(ViewIds.discountPriceText).text =
            "折，折后价：￥${String.format("", (detail.retailPrice ?: 0.00) * editable.toString().trim().toDouble() / 10)}"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
