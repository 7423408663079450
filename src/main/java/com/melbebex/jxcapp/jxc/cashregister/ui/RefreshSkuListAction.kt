/*
 * Click handler that asks the SKU list adapter in the dialog's sku_recycler to refresh. If that
 * recycler has no adapter, the cast yields null and the click does nothing.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.jxcapp.R
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterSkuListAdapter

internal class RefreshSkuListAction(private val dialogView: View) : (View) -> Unit {

    override fun invoke(it: View) {
        (dialogView.findViewById<RecyclerView>(R.id.sku_recycler).adapter as CashRegisterSkuListAdapter?)?.refresh()
    }

}
