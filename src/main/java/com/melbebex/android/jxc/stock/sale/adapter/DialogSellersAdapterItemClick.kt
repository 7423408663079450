/*
 * Click callback bound to one StoreUserInfo: invoking it with any view passes that fixed info to
 * the adapter's listener, so each row can carry its own instance.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.view.View
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.stock.sale.adapter.StubAdapter

internal class DialogSellersAdapterItemClick(private val adapter: StubAdapter,
                                             private val info: StoreUserInfo): (View) -> Unit {
    override fun invoke(view: View) {
        view.run {
            adapter.listener.invoke(info)
        }
    }


}
