package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.android.jxc.bean.purchase.SupplierInfo

class SupplierDeleteClickListener(
    private val adapter: SupplierAdapter,
    private val info: SupplierInfo,
    private val thisApply: View
) : (View) -> Unit {
    override fun invoke(p1: View) {
        adapter.removeSupplier(info)
        // The full refresh runs 200 ms after removal. The ITEM callback below fires before that
        // refresh.
        thisApply.postDelayed(Runnable { adapter.notifyDataSetChanged() }, 200)
        adapter.onItemClick.invoke(info, SupplierAdapter.LeftSlideType.ITEM)
    }
}
