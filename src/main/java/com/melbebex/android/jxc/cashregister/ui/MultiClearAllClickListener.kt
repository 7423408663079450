/*
 * On click, finds the SKU list in the stored view and has its MultiPropSkuAdapter decrease all
 * selections; a null adapter is skipped.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.cashregister.adapter.MultiPropSkuAdapter
import res.ViewIds

class MultiClearAllClickListener(private val view: View) : (View) -> Unit {
    override fun invoke(clickedView: View) {
        (view.findViewById<RecyclerView>(ViewIds.sku_recycler)!!
            .adapter as MultiPropSkuAdapter?)
            ?.decreaseAllSelected()
    }
}
