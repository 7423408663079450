/*
 * Receives a loaded SKU list and installs it in the dialog's sku_recycler through a new list
 * adapter. The adapter's callback redraws grid_recycler and has the activity recompute this goods'
 * sales count into count_pop_text. A null list leaves the recycler as it was.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.jxcapp.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterSkuListAdapter
import java.util.LinkedHashMap

internal class SkuListLoadedAction(
    private val dialogView: View,
    private val activity: CashRegisterSelectGoodsActivity,
    private val list: MutableList<out CommonGoodsSku>,
    private val map: LinkedHashMap<Pair<String?, String?>?, CommonGoodsSku?>,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (MutableList<CommonGoodsSku>?) -> Unit {
    override fun invoke(it: MutableList<CommonGoodsSku>?) {
        it?.let {
            dialogView.findViewById<RecyclerView>(R.id.sku_recycler).adapter =
                CashRegisterSkuListAdapter(activity, it) {
                    // Both views are looked up inside the callback, so it uses whatever they hold
                    // when it fires. A grid without an adapter is skipped by the safe call.
                    dialogView.findViewById<RecyclerView>(R.id.grid_recycler).adapter?.notifyDataSetChanged()
                    activity.updateSalesCount(dialogView.findViewById<TextView>(R.id.count_pop_text), detail)
                }
        }
    }
}
