/*
 * Wraps a fixed SupplierInfo as a (View) -> Unit click listener that ignores the view and sends
 * the info to the adapter's itemClick.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.jxcapp.jxc.bean.purchase.SupplierInfo

/**
 * 供应商item监听
 */
class PopSupplierItemClick(
    private val adapter: PopSupplierAdapter,
    private val info: SupplierInfo
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        adapter.itemClick.invoke(info)
    }
}
