/*
 * Binds a list of goods SKUs into rows for a cash-register dialog, each showing up to three
 * property labels, the stock quantity and a plus/minus quantity control. Each SKU's chosen count
 * is kept in its tempSelectedNum field, and that field is the shared state. The row's quantity
 * listener writes it from the control's text, and the two bulk methods step it for every SKU and
 * then redraw all rows. After each of these writes the salesNum lambda is invoked, so the caller
 * can read the new counts.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxc.library.view.AddOrSubView
import res.ViewIds

/**
 * Desc 收银-弹窗：商品多规格列表
 */
class MultiPropSkuAdapter(private val context: Context, private val list: MutableList<CommonGoodsSku?>, private val salesNum: () -> Unit) :
    RecyclerView.Adapter<MultiPropSkuAdapter.MultiPropViewHolder>() {

    companion object {
        /**
         * A new instance is built on every bind and holds the row view and the SKU bound to it, so
         * a change in the control is written to the SKU that row showed at bind time.
         */
        private class MultiPropQuantityListener(
            private val itemView: View,
            private val sku: CommonGoodsSku?,
            private val adapter: MultiPropSkuAdapter
        ) : AddOrSubView.TextNumChangeListener {

            override fun setAddOrSubListener() {
                // The count is read back as text from the control rather than passed in by the
                // callback; an empty field is treated as 0 because toInt would throw on an empty
                // string.
                var selectedNum = itemView.findViewById<AddOrSubView>(ViewIds.addOrSubView).number
                if (selectedNum.isEmpty()) {
                    selectedNum = "0"
                }
                sku?.tempSelectedNum = selectedNum.toInt()
                adapter.salesNum.invoke()
            }

            override fun setWarnMaxListener(maxValue: Int) {

            }

            override fun setWarnMinListener(minValue: Int) {

            }
        }
    }

    class MultiPropViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Adds one to every SKU still below its stock, so a count of 2 with stock 3 becomes 3 while a
     * count of 3 with stock 3 stays 3; null entries are skipped and null counts or stocks are read
     * as 0.
     */
    fun increaseAllSelected() {
        list.forEach { sku ->
            if (sku?.tempSelectedNum ?: 0 < (sku?.stockQty ?: 0)) sku?.tempSelectedNum = (sku?.tempSelectedNum ?: 0) + 1
        }
        notifyDataSetChanged()
        salesNum.invoke()
    }

    /**
     * Subtracts one from every SKU with a positive count, so counts never go below 0; all rows are
     * rebound before the callback runs.
     */
    fun decreaseAllSelected() {
        list.forEach { sku ->
            if (sku?.tempSelectedNum ?: 0 > 0) sku?.tempSelectedNum = (sku?.tempSelectedNum ?: 0) - 1
        }
        notifyDataSetChanged()
        salesNum.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiPropViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_dialog_list, parent, false)
        return MultiPropViewHolder(view)
    }

    override fun onBindViewHolder(holder: MultiPropViewHolder, position: Int) {
        val sku = list[position]
        val customPropList = sku?.customPropList
        // The first property is skipped; the remaining ones fill up to three labels
        holder.itemView.run {
            // All three labels are cleared and the second and third made visible first, because
            // rows are recycled and a reused view would otherwise keep a previous SKU's text or
            // hidden state.
            findViewById<TextView>(ViewIds.firstPropText).text = null
            findViewById<TextView>(ViewIds.secondPropText).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.secondPropText).text = null
            findViewById<TextView>(ViewIds.thirdPropText).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.thirdPropText).text = null
        }
        when {
            // The number of labels used is the list size minus one, so a 3-entry list puts entries
            // 1 and 2 in the first two labels and hides the third; any other size, including null,
            // 1 or more than 4, leaves the cleared labels blank.
            customPropList?.size == 2 -> {
                holder.itemView.run {
                    findViewById<TextView>(ViewIds.secondPropText).visibility = View.GONE
                    findViewById<TextView>(ViewIds.thirdPropText).visibility = View.GONE
                    findViewById<TextView>(ViewIds.firstPropText).text = customPropList?.get(1)?.propvName
                }
            }
            customPropList?.size == 3 -> {
                holder.itemView.run {
                    findViewById<TextView>(ViewIds.thirdPropText).visibility = View.GONE
                    findViewById<TextView>(ViewIds.firstPropText).text = customPropList?.get(1)?.propvName
                    findViewById<TextView>(ViewIds.secondPropText).text = customPropList?.get(2)?.propvName
                }
            }
            customPropList?.size == 4 -> {
                holder.itemView.run {
                    findViewById<TextView>(ViewIds.firstPropText).text = customPropList?.get(1)?.propvName
                    findViewById<TextView>(ViewIds.secondPropText).text = customPropList?.get(2)?.propvName
                    findViewById<TextView>(ViewIds.thirdPropText).text = customPropList?.get(3)?.propvName
                }
            }
        }

        holder.itemView.run {
            findViewById<TextView>(ViewIds.stockQtyText).text = (sku?.stockQty ?: 0).toString()
            // Stock sets the control's maximum and is also the limit increaseAllSelected respects;
            // a null stock or count is shown as 0.
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setMax(sku?.stockQty ?: 0)
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setNumber(sku?.tempSelectedNum ?: 0)
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setTextNumChangeListener(MultiPropQuantityListener(this, sku, this@MultiPropSkuAdapter))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 gets type 0 and every other row gets type 1, while onCreateViewHolder
        // inflates the same layout for both.
        return if (position == 0) {
            0
        } else {
            1
        }
    }
}
