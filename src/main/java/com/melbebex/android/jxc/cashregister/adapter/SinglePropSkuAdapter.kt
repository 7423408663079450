/*
 * Shows goods SKUs as rows with up to three property labels, taken from the start of each SKU's
 * property list, plus the stock quantity and a plus/minus quantity control. The per-SKU
 * tempSelectedNum field carries the chosen count. The row listener writes it when the control
 * changes, the bulk increase and decrease methods step it for every SKU and redraw, and
 * isNoneSelected reads it back. Each write is followed by invoking the salesNum lambda so the
 * caller can react to the new counts.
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
 * Sku list whose property labels start at the first custom property.
 */
class SinglePropSkuAdapter(private val context: Context, private val list: MutableList<CommonGoodsSku?>, private val salesNum: () -> Unit) :
    RecyclerView.Adapter<SinglePropSkuAdapter.SinglePropViewHolder>() {

    companion object {

        /**
         * A new instance is made on every bind and holds the row view and the SKU bound at that
         * moment, so the control's changes land on that SKU.
         */
        private class SinglePropQuantityListener(
            private val itemView: View,
            private val sku: CommonGoodsSku?,
            private val adapter: SinglePropSkuAdapter
        ) : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                // The count is read from the control's text; an empty field becomes 0 because
                // toInt cannot parse an empty string.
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

    class SinglePropViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each non-null SKU whose count is under its stock gains one, so 0 of 2 becomes 1 and 2 of 2
     * stays 2; the whole list is then rebound so every control shows its new count.
     */
    fun increaseAllSelected() {
        list.forEach { sku ->
            if (sku?.tempSelectedNum ?: 0 < (sku?.stockQty ?: 0)) sku?.tempSelectedNum = (sku?.tempSelectedNum ?: 0) + 1
        }
        notifyDataSetChanged()
        salesNum.invoke()
    }

    /**
     * Each SKU with a positive count loses one, so counts stop at 0; rows are rebound before the
     * callback runs.
     */
    fun decreaseAllSelected() {
        list.forEach { sku ->
            if (sku?.tempSelectedNum ?: 0 > 0) sku?.tempSelectedNum = (sku?.tempSelectedNum ?: 0) - 1
        }
        notifyDataSetChanged()
        salesNum.invoke()
    }

    /**
     * Returns false at the first SKU with a count above 0; an empty list, or one holding only null
     * SKUs or zero counts, yields true.
     */
    fun isNoneSelected(): Boolean {
        list.forEach { sku ->
            if (sku?.tempSelectedNum ?: 0 > 0) {
                return false
            }
        }
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SinglePropViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_dialog_list, parent, false)
        return SinglePropViewHolder(view)
    }

    override fun onBindViewHolder(holder: SinglePropViewHolder, position: Int) {
        val sku = list[position]
        val customPropList = sku?.customPropList
        // Labels map one to one onto property entries starting at index 0, so a 2-entry list fills
        // the first two labels, shows the second and hides the third. Sizes outside 1 to 3 change
        // no label here.
        when {
            customPropList?.size == 1 -> {
                holder.itemView.run {
                    findViewById<TextView>(ViewIds.secondPropText).visibility = View.GONE
                    findViewById<TextView>(ViewIds.thirdPropText).visibility = View.GONE
                    findViewById<TextView>(ViewIds.firstPropText).text = customPropList?.get(0)?.propvName
                }
            }
            customPropList?.size == 2 -> {
                holder.itemView.run {
                    findViewById<TextView>(ViewIds.secondPropText).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.thirdPropText).visibility = View.GONE
                    findViewById<TextView>(ViewIds.firstPropText).text = customPropList?.get(0)?.propvName
                    findViewById<TextView>(ViewIds.secondPropText).text = customPropList?.get(1)?.propvName
                }
            }
            customPropList?.size == 3 -> {
                holder.itemView.run {
                    findViewById<TextView>(ViewIds.secondPropText).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.thirdPropText).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.firstPropText).text = customPropList?.get(0)?.propvName
                    findViewById<TextView>(ViewIds.secondPropText).text = customPropList?.get(1)?.propvName
                    findViewById<TextView>(ViewIds.thirdPropText).text = customPropList?.get(2)?.propvName
                }
            }
        }

        holder.itemView.run {
            findViewById<TextView>(ViewIds.stockQtyText).text = (sku?.stockQty ?: 0).toString()
            // The control's maximum is the stock, the same bound increaseAllSelected respects; a
            // null stock or count is shown as 0.
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setMax(sku?.stockQty ?: 0)
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setNumber(sku?.tempSelectedNum ?: 0)
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setTextNumChangeListener(SinglePropQuantityListener(this, sku, this@SinglePropSkuAdapter))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Row 0 is typed 0 and every other row 1, while onCreateViewHolder inflates one layout
        // whatever the type.
        return if (position == 0) {
            0
        } else {
            1
        }
    }
}
