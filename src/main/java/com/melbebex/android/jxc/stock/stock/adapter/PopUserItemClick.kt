package com.melbebex.android.jxc.stock.stock.adapter

import android.view.View
import com.melbebex.android.jxc.bean.stock.StoreUserInfo

/**
 * A click handler that ignores the view and passes this row's info to childRightClickListener.
 */
internal class PopUserItemClick(
    private val adapter: PopUserAdapter,
    private val info: StoreUserInfo
) : (View) -> Unit {
    override fun invoke(it: View) {
        adapter.childRightClickListener.invoke(this.info)
    }

}
