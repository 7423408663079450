/*
 * Click handler that fits anywhere a (View) -> Unit listener is expected; it ignores the clicked
 * view and passes its stored PayInfo to the adapter's purchaseNumListener.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.android.jxc.bean.purchase.PayInfo
import com.melbebex.android.jxc.stock.purchase.adapter.StubPurchaseAdapter

/**
 * 点击事件
 */
class PopPayClick(
    private val adapter: StubPurchaseAdapter,
    private val info: PayInfo,
) : (View) -> Unit {

    override fun invoke(view: View) {
        adapter.purchaseNumListener.invoke(info)
    }
}
