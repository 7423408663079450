/*
 * Click handler that clears selection in the SKU list inside the captured view; nothing happens
 * when that list has no adapter.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.ui.ViewIds
import app.base.ui.cashier.dialog.adapter.SkuListAdapter

internal class ClearSkuListAction(val view: View) : (View) -> Unit
{
	override operator fun invoke(it: View)
	{
		val recycler = view.findViewById<RecyclerView>(ViewIds.sku_recycler)
		(recycler.adapter as SkuListAdapter?)?.clearSelection()
	}
}
