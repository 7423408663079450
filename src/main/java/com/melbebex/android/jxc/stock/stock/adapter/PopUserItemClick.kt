package com.melbebex.android.jxc.stock.stock.adapter

import android.view.View
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.stock.stock.adapter.PlaceholderAdapter

/**
 * A click handler that ignores the view and passes this row's info to the adapter's listener.
 */
internal class PopUserItemClick(
    private val adapter: PlaceholderAdapter,
    private val info: StoreUserInfo
) : (View) -> Unit {
    override fun invoke(view: View) {
        PlaceholderAdapter.createStub(adapter).invoke(this.info)
    }

}
