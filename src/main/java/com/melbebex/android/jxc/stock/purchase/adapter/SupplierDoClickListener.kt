package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.SupplierInfo
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class SupplierDoClickListener(
    private val adapter: SupplierAdapter,
    private val info: SupplierInfo,
    private val thisApply: View
) : (View) -> Unit {
    /**
     * Reports DO for this supplier to the adapter callback, then calls f on the row's
     * SwipeMenuLayout.
     */
    override fun invoke(p1: View) {
        adapter.onItemClick.invoke(info, SupplierAdapter.LeftSlideType.DO)
        thisApply.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout).f()
    }
}
