package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.android.jxc.bean.supplier.Supplier

class SupplierItemClickListener(
    private val adapter: SupplierAdapter,
    private val info: Supplier,
    private val itemView: View
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.selectedSupplier = info
        // The check mark moves 200 ms after the tap. The ITEM callback below fires before that
        // refresh.
        itemView.postDelayed(Runnable { adapter.notifyDataSetChanged() }, 200)
        adapter.onItemVhClicked.invoke(info, SupplierAdapter.LeftSlideType.ITEM)
    }
}
