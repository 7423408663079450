/*
 * Refreshes the SKU list for any view event: the passed view is ignored, and the sku_recycler
 * under root has its adapter refreshed when one is set.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.modules.main.R
import app.modules.main.feature.cashier.adapter.SkuAdapter

/**
 * 刷新 SKU 列表的适配器
 */
class SkuRecyclerRefresher(private val root: View) : (View) -> Unit {
    override fun invoke(view: View) {
        (root.findViewById<RecyclerView>(R.id.sku_recycler).adapter as SkuAdapter?)?.let { rvAdapter ->
            rvAdapter.refresh()
        }
    }
}
