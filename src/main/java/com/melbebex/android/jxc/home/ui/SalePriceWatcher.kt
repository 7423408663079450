package com.melbebex.android.jxc.home.ui

import android.text.Editable
import android.text.TextWatcher

import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

class SalePriceWatcher : TextWatcher {
    private var editStart = 0
    private var editCount = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        editStart = start
        editCount = count
    }

    override fun afterTextChanged(editable: Editable?) {
        if (editable.isNullOrEmpty()) return
        // Allows up to six integer digits and an optional point with up to two decimals, so
        // "123456.78" and "12." pass; "1234567" and ".5" fail.
        val p = Pattern.compile("^\\d{1,6}([.]\\d{0,2})?$") //最多6位整数、2位小数
        val m = p.matcher(editable.toString())
        // The characters just inserted are removed (the last character when nothing was inserted),
        // so a seventh digit or a leading point typed anywhere is dropped at once.
        if (!m.matches() && editable!!.isNotEmpty()) {
            editable.dropRefusedInput(editStart, editCount)
        }
    }
}
