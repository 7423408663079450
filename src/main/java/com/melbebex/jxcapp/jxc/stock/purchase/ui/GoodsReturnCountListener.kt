/*
 * Writes each new count, prefixed by the return-count label, into the count_pop_text view found
 * inside thisApply.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.view.View
import android.widget.TextView

import com.melbebex.android.jxc.R

class GoodsReturnCountListener(
    val thisApply: View
) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        thisApply.findViewById<TextView>(R.id.count_pop_text).text = "退货数：$p1"
    }

}
