package com.melbebex.android.jxc.cashregister.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import res.ViewIds
import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

/**
 * Live preview of the price after discount. The discount is in tenths, so 8.5 on a retail price of
 * 100 shows 85.00.
 */
class DiscountPriceWatcher(
    private val view: View,
    private val detail: CommonGoodsDetail
) : TextWatcher {
    private var editStart = 0
    private var editCount = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        editStart = start
        editCount = count
    }

    override fun afterTextChanged(s: Editable?) {
        // Empty input shows the undiscounted retail price, or 0.00 when there is none.
        if (s == null || s.isEmpty()) {
            view.findViewById<AppCompatTextView>(ViewIds.discount_price_text).text =
                "折，折后价：￥" + String.format("%.2f", detail.retailPrice ?: 0.0)
            return
        }
        // One integer digit with at most one decimal place, e.g. 8 or 8.5
        if (!Pattern.compile("^([0-9]{0})\\d([.][0-9]?)?$").matcher(s.toString())
                .matches() && s.isNotEmpty()
        ) {
            // Removes the characters just inserted, or the last character when nothing was
            // inserted. The delete fires this watcher again, so the text is trimmed until it matches.
            s.dropRefusedInput(editStart, editCount)
        } else {
            view.findViewById<AppCompatTextView>(ViewIds.discount_price_text).text =
                "折，折后价：￥" + String.format(
                    "%.2f",
                    ((detail.retailPrice
                        ?: 0.0) * s.toString().trim().toDouble() / 10)
                )
        }
    }
}
