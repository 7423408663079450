/*
 * Forwards a click to the order-return count adapter's add method and ignores the clicked view.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.view.View

import app.jxc.common.stock.purchase.pop.adapter.OrderReturnCountAdapter

class EditSecondActionClickListener(
    val adapter: OrderReturnCountAdapter
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        adapter.add()
    }

}
