/*
 * Wraps a fixed PayInfo as a (View) -> Unit click listener that ignores the view and sends the
 * info to the adapter's itemClick.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.jxcapp.jxc.bean.purchase.PayInfo

/**
 * 付款方式item监听
 */
class PopPayItemClick(
    private val adapter: PopPayAdapter,
    private val info: PayInfo
) : Function1<View, kotlin.Unit> {
    override fun invoke(it: View) {
        adapter.itemClick.invoke(info)
    }
}
