/*
 * Click handler that ignores the view it is called with and passes its stored StoreUserInfo to the
 * adapter's itemClick.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.view.View
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import common.base.app.ui.stock.sale.adapter.DialogSellersAdapter

class DialogSellersItemClick(
    private val adapter: DialogSellersAdapter,
    private val info: StoreUserInfo
) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        adapter.itemClick(info)
    }
}
