/*
 * Handles a tap on a supplier row. It stores the supplier as the adapter's selection, schedules a
 * full redraw 200 ms later, and calls slideListener with ITEM at once.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.view.View

import com.melbebex.jxcapp.jxc.bean.purchase.SupplierInfo

class SupplierItemLambda(
    private val thisApply :View,
    private val adapter: SupplierAdapter,
    private val info: SupplierInfo
) : (View)-> Unit {
    override fun invoke(it: View) {
        adapter.selectedSupplier = info
        // The redraw runs 200 ms after slideListener has already been called.
        thisApply.postDelayed({
            adapter.notifyDataSetChanged()
        }, 200)
        adapter.slideListener.invoke(info, SupplierAdapter.LeftSlideType.ITEM)
    }
}
