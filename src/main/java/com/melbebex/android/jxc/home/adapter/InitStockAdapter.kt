/*
 * Shows one row per SKU with a stepper for editing its initial stock, and writes every change
 * straight back into that row's Skus object. setStockForAll overwrites every SKU's stock, then
 * rebinds the rows so the steppers show the new value. getSkus hands back the same list the
 * adapter was built with, so the caller reads the edited stock values from the objects it passed
 * in.
 */
package com.melbebex.android.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.jxc.library.view.AddOrSubView
import res.ViewIds

class InitStockAdapter(
    private val context: Context,
    private val skus: List<Skus?>
) : RecyclerView.Adapter<InitStockAdapter.InitStockViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InitStockViewHolder =
        InitStockViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_setting_init_stock_list, parent, false)
        )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: InitStockViewHolder, position: Int) {
        val item = skus[position]
        val itemView = viewHolder.itemView
        // The label is 1-based: the row at position 0 shows "单品1".
        itemView.findViewById<TextView>(ViewIds.tv_number).text = "单品${position + 1}"
        itemView.findViewById<TextView>(ViewIds.tv_detail).text = "（${item?.propstring}）"
        // The stepper is capped at 99999, and the stock it starts from is 0 when the item or its
        // stock is null.
        itemView.findViewById<AddOrSubView>(ViewIds.aosv).setMax(99999)
        itemView.findViewById<AddOrSubView>(ViewIds.aosv).setNumber(item?.stock ?: 0)
        // The listener is set on every bind so it captures this row's item instead of the item the
        // recycled view showed before.
        itemView.findViewById<AddOrSubView>(ViewIds.aosv).setTextNumChangeListener(object :
            AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                val num = itemView.findViewById<AddOrSubView>(ViewIds.aosv).number
                // An empty stepper text counts as 0. A null item is left unchanged because of the
                // safe call.
                if (num.isEmpty()) {
                    item?.stock = 0
                } else {
                    item?.stock = num.toInt()
                }
            }

            // max is the limit that was hit, shown to the user in the toast.
            override fun setWarnMaxListener(max: Int) {
                Toast.makeText(itemView.context, "最大值不能大于$max", Toast.LENGTH_SHORT).show()
            }

            override fun setWarnMinListener(min: Int) {
                Toast.makeText(itemView.context, "最小值不能小于$min", Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun getItemCount(): Int {
        return skus.size
    }

    /**
     * 将所有单品的初始库存设为同一值
     */
    fun setStockForAll(stock: Int) {
        // Null entries are skipped. The rebind that follows makes every visible stepper show the
        // new value.
        skus.forEach {
            it?.stock = stock
        }
        notifyDataSetChanged()
    }

    fun getSkus(): List<Skus?> = skus

    class InitStockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
