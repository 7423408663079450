/*
 * Forwards a click to the goods return-count adapter's sub method and ignores the clicked view.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.view.View

import app.jxc.common.stock.purchase.pop.adapter.GoodsReturnCountAdapter

class GoodsFirstActionClickListener(
    val adapter: GoodsReturnCountAdapter
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        adapter.sub()
    }

}
