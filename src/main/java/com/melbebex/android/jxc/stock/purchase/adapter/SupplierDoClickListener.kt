package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class SupplierDoClickListener(
    private val adapter: SupplierAdapter,
    private val info: Supplier,
    private val itemView: View
) : (View) -> Unit {
    /**
     * Reports DO for this supplier to the adapter callback, then closes the row's
     * SwipeMenuLayout.
     */
    override fun invoke(view: View) {
        adapter.onItemVhClicked.invoke(info, SupplierAdapter.LeftSlideType.DO)
        itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout).quickClose()
    }
}
