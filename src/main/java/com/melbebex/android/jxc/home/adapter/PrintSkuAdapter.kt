/*
 * Shows one row per GoodsSku with a stepper that edits how many labels to print for it, stored in
 * the item's printNum. A mode flag sets each stepper's upper limit: in quantity mode every row
 * caps at 100, and in stock mode each row caps at that SKU's own stock. The bulk methods change
 * printNum on every item and then rebind all rows, so the steppers pick up both the new numbers
 * and the new limits. resetPrintNums switches back to quantity mode and fillPrintNumsFromStock
 * switches to stock mode. The other methods leave the mode as it is.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsSku
import com.melbebex.jxc.library.view.AddOrSubView
import res.ViewIds

class PrintSkuAdapter(
    private val context: Context,
    private var skus: MutableList<GoodsSku?> = mutableListOf()
) : RecyclerView.Adapter<PrintSkuAdapter.PrintSkuViewHolder>() {
    /**
     * 打印类型
     * 0 -> 按数量
     * 1 -> 按库存
     */
    private var printMode = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrintSkuViewHolder =
        PrintSkuViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_print_sku_list, parent, false)
        )

    override fun onBindViewHolder(viewHolder: PrintSkuViewHolder, position: Int) {
        val item = skus[position]
        val printNum = item?.printNum ?: 0
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(ViewIds.tv_sku_name).text =
            item?.propstring
        itemView.findViewById<TextView>(ViewIds.tv_stock_num).text =
            "${item?.goodsSkuStock ?: 0}"
        // For example, a SKU with stock 7 gets a maximum of 7 in stock mode but 100 in quantity
        // mode. A null stock gives a maximum of 0.
        if (printMode == 0) {
            itemView.findViewById<AddOrSubView>(ViewIds.aosv).setMax(100)
        } else {
            itemView.findViewById<AddOrSubView>(ViewIds.aosv)
                .setMax(item?.goodsSkuStock ?: 0)
        }
        itemView.findViewById<AddOrSubView>(ViewIds.aosv).setNumber(printNum)
        itemView.findViewById<AddOrSubView>(ViewIds.aosv).setTextNumChangeListener(object :
            AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                itemView.findViewById<AddOrSubView>(ViewIds.aosv).number.let {
                    // An empty stepper text is stored as 0.
                    val num = if (it.isEmpty()) "0" else it
                    item?.printNum = num.toInt()
                }
            }

            // Hitting either limit shows no message in this adapter.
            override fun setWarnMaxListener(max: Int) {
            }

            override fun setWarnMinListener(min: Int) {
            }
        })
    }

    override fun getItemCount(): Int {
        return skus.size
    }

    /**
     * printMode stays as it was, so new rows are bound under the current mode's limit.
     */
    fun replaceSkus(data: List<GoodsSku?>) {
        skus.clear()
        skus.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 所有单品打印数量加1，不超过上限
     */
    fun incrementPrintNums() {
        skus.forEach {
            if (printMode == 0) {
                // In quantity mode, a printNum of 99 becomes 100, and a printNum of 100 stays at
                // 100.
                if ((it?.printNum ?: 0) < 100) it?.printNum = (it?.printNum ?: 0) + 1
            } else {
                // In stock mode, a SKU with stock 5 stops at 5. A null SKU fails the check because
                // 0 < 0 is false.
                if ((it?.printNum ?: 0) < (it?.goodsSkuStock ?: 0)) it?.printNum =
                    (it?.printNum ?: 0) + 1
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 所有单品打印数量减1，不小于0
     */
    fun decrementPrintNums() {
        skus.forEach {
            // Only values above 0 are lowered, so no printNum goes below zero.
            if ((it?.printNum ?: 0) > 0) it?.printNum = (it?.printNum ?: 0) - 1
        }
        notifyDataSetChanged()
    }

    /**
     * 重置打印数量到0，切回按数量
     */
    fun resetPrintNums() {
        skus.forEach {
            it?.printNum = 0
        }
        // The mode is switched before the rebind, so every row returns to the cap of 100.
        printMode = 0
        notifyDataSetChanged()
    }

    /**
     * 按库存打印，数量回填为库存数
     */
    fun fillPrintNumsFromStock() {
        skus.forEach {
            // A null stock fills in 0.
            it?.printNum = it?.goodsSkuStock ?: 0
        }
        printMode = 1
        notifyDataSetChanged()
    }

    fun getSkus(): List<GoodsSku?> = skus

    class PrintSkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
