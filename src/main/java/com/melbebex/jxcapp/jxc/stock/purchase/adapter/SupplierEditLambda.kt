/*
 * Handles the EDIT action on a supplier row: it reports the row's supplier with type EDIT to the
 * adapter's slideListener, then calls b() on the row's swipe_layout view.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.view.View

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.purchase.SupplierInfo
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class SupplierEditLambda(
    private val thisApply :View,
    private val adapter: SupplierAdapter,
    private val info: SupplierInfo
) : (View)-> Unit {
    override fun invoke(it: View) {
        adapter.slideListener.invoke(info, SupplierAdapter.LeftSlideType.EDIT)
        thisApply.findViewById<SwipeMenuLayout>(R.id.swipe_layout).b()
    }
}
