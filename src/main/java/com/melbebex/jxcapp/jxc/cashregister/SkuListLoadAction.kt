/*
 * Callback that takes a loaded SKU list and shows it in the dialog's SKU recycler through a new
 * SkuListAdapter; a null list leaves the recycler untouched. Whenever the adapter reports a
 * change, the grid recycler is redrawn and the fragment writes the recomputed total sales count
 * into the count text.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import app.base.ui.ViewIds
import app.base.ui.cashier.dialog.adapter.SkuListAdapter
import kotlin.jvm.internal.Ref

internal class SkuListLoadAction(val view: View, val fragment: CashRegisterFragment, val list: List<*>?, val map: LinkedHashMap<*, *>?, val detail: CommonGoodsDetail, val skuBoolean: Boolean, val propVName: Ref.ObjectRef<*>, val dialog: Dialog) : (List<CommonGoodsSku>?) -> Unit
{
	override operator fun invoke(list: List<CommonGoodsSku>?)
	{
		list?.let {
			val recycler = view.findViewById<RecyclerView>(ViewIds.sku_recycler)
			// Each load installs a fresh adapter in place of the previous one.
			recycler.adapter = SkuListAdapter(view.context, it) {
				//刷新规格网格
				view.findViewById<RecyclerView>(ViewIds.grid_recycler).adapter?.run {
					notifyDataSetChanged()
				}
				//刷新选中总销售量
				val countPopTextView = view.findViewById<TextView>(ViewIds.count_pop_text)
				fragment.updateSalesFor(countPopTextView, detail)
			}
		}
	}
}
