/*
 * Keeps a price field to six integer digits and two decimals: onTextChanged records where each
 * edit landed, and afterTextChanged passes that range to dropRefusedInput when the text no longer
 * matches.
 */
package com.melbebex.android.jxc.home.ui

import android.text.Editable
import android.text.TextWatcher

import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

class PurchasePriceWatcher : TextWatcher {
    private var editStart = 0
    private var editCount = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        editStart = start
        editCount = count
    }

    override fun afterTextChanged(editable: Editable?) {
        // Empty text returns early, so clearing the field is always allowed.
        if (editable.isNullOrEmpty()) return
        //最多6位整数、2位小数
        val p = Pattern.compile("^\\d{1,6}([.]\\d{0,2})?$")
        val m = p.matcher(editable.toString())
        if (!m.matches() && editable!!.isNotEmpty()) {
            editable.dropRefusedInput(editStart, editCount)
        }
    }
}
