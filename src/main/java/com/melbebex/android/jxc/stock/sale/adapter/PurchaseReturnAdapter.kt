/*
 * Backs a sales-return dialog list in which each row is one SKU from an order, with its property
 * values, the quantity that can be returned and a stepper. The per-row counts live in returnNums,
 * which is seeded from each SKU's returnNum. A row's stepper edits them through
 * ReturnNumChangeListener, and increaseAll and decreaseAll edit all of them at once. Every edit
 * reports the new total through purchaseNum. Each row is capped by its own canReturnQty, and
 * applyReturnNums must be called to copy the counts back into the SKU objects.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.jxc.library.view.AddOrSubView
import res.ViewIds
import com.google.gson.reflect.TypeToken

/**
 * 销售退货商品多sku dialog adapter
 */
class PurchaseReturnAdapter(
    val context: Context,
    val list: List<SalesOrderDetailGoodsSku?>,
    val purchaseNum: (Int) -> Unit
) : RecyclerView.Adapter<PurchaseReturnAdapter.ReturnViewHolder>() {
    /**
     * One parser is shared by every bind to turn each SKU's propIds JSON into property items.
     */
    private val gson = Gson()
    /**
     * Holds the working return counts, one per list entry at the same index; a null SKU starts at
     * 0.
     */
    var returnNums = mutableListOf<Int>()

    init {
        list.forEach {
            returnNums.add(it?.returnNum ?: 0)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Adds one to each count still below its row's canReturnQty. A null SKU or null limit counts
     * as 0, so that row never grows. For example, limits [3, 1] and counts [2, 1] become [3, 1]
     * and report 4.
     */
    fun increaseAll() {
        var totalNum = 0
        returnNums.forEachIndexed { index, i ->
            if (i < (list[index]?.canReturnQty ?: 0)) {
                returnNums[index] += 1
            }
            totalNum += returnNums[index]
        }
        purchaseNum.invoke(totalNum)
        notifyDataSetChanged()
    }

    /**
     * Subtracts one from each positive count and leaves zeros alone, then reports the sum of all
     * counts.
     */
    fun decreaseAll() {
        var totalNum = 0
        returnNums.forEachIndexed { index, _ ->
            if (returnNums[index] > 0) {
                returnNums[index] -= 1
            }
            totalNum += returnNums[index]
        }
        purchaseNum.invoke(totalNum)
        notifyDataSetChanged()
    }

    /**
     * Returns true when no count is positive, which includes an empty list.
     */
    fun isAllZero(): Boolean {
        return returnNums.filter { it > 0 }.let {
            it.isNullOrEmpty()
        }
    }

    override fun onBindViewHolder(viewHolder: ReturnViewHolder, position: Int) {
        // A null SKU or null propIds gives a null list, which falls into the last branch.
        val propIdsList = list[position]?.propIds?.let {
            gson.fromJson<List<PropidsItem?>>(
                it,
                object : TypeToken<List<PropidsItem?>>() {}.type
            )
        }
        // Each branch sets the visibility of every optional text view, because a recycled row may
        // still show values from an earlier bind. A list with more than three entries matches no
        // branch, so the row keeps what it already had.
        if (propIdsList != null && propIdsList.size == 1) {
            viewHolder.itemView.apply {
                findViewById<TextView>(ViewIds.secondPropValueText).visibility = View.GONE
                findViewById<TextView>(ViewIds.thirdPropValueText).visibility = View.GONE
                findViewById<TextView>(ViewIds.firstPropValueText).text = propIdsList[0]?.propvName
            }
        } else if (propIdsList != null && propIdsList.size == 2) {
            viewHolder.itemView.apply {
                findViewById<TextView>(ViewIds.secondPropValueText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.thirdPropValueText).visibility = View.GONE
                findViewById<TextView>(ViewIds.firstPropValueText).text = propIdsList[0]?.propvName
                findViewById<TextView>(ViewIds.secondPropValueText).text = propIdsList[1]?.propvName
            }
        } else if (propIdsList != null && propIdsList.size == 3) {
            viewHolder.itemView.apply {
                findViewById<TextView>(ViewIds.secondPropValueText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.thirdPropValueText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.firstPropValueText).text = propIdsList[0]?.propvName
                findViewById<TextView>(ViewIds.secondPropValueText).text = propIdsList[1]?.propvName
                findViewById<TextView>(ViewIds.thirdPropValueText).text = propIdsList[2]?.propvName
            }
        } else if (propIdsList.isNullOrEmpty()) {
            viewHolder.itemView.apply {
                findViewById<TextView>(ViewIds.secondPropValueText).visibility = View.GONE
                findViewById<TextView>(ViewIds.thirdPropValueText).visibility = View.GONE
                findViewById<TextView>(ViewIds.firstPropValueText).text = null
            }
        }

        viewHolder.itemView.apply {
            // A null canReturnQty shows as "0".
            findViewById<TextView>(ViewIds.canReturnQtyText).text = (list[position]?.canReturnQty ?: "0").toString()
            findViewById<AddOrSubView>(ViewIds.addOrSubView).apply {
                // The stepper is bounded by canReturnQty, the same cap increaseAll uses.
                setMax(list[position]?.canReturnQty ?: 0)
                // Reads by the holder's current position rather than the position passed to this bind.
                setNumber(returnNums[viewHolder.adapterPosition])
                // The listener keeps the holder, so when the stepper fires it uses the holder's
                // position at that moment.
                setTextNumChangeListener(ReturnNumChangeListener(viewHolder.itemView, this@PurchaseReturnAdapter, viewHolder))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReturnViewHolder {
        return ReturnViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_return_dialog_list,
                parent,
                false
            )
        )
    }

    /**
     * Writes each working count into the SKU's returnNum at the same index; null entries are
     * skipped.
     */
    fun applyReturnNums() {
        returnNums.forEachIndexed { index, _ ->
            list[index]?.returnNum = returnNums[index]
        }
    }

    /**
     * Row 0 gets type 0 and every other row gets type 1. onCreateViewHolder inflates the same
     * layout for both.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * Links a row's stepper to the adapter's return counts. On each change it stores the stepper's
     * number for the holder's position, then sums every count and reports the total without
     * rebinding.
     */
    class ReturnNumChangeListener(
        private val view: View,
        private val adapter: PurchaseReturnAdapter,
        private val holder: ReturnViewHolder
    ) : AddOrSubView.TextNumChangeListener {
        override fun setAddOrSubListener() {
            // Empty stepper text counts as 0.
            val num = view.findViewById<AddOrSubView>(ViewIds.addOrSubView).number.let {
                if (it.isEmpty()) "0" else it
            }
            adapter.returnNums[holder.adapterPosition] = num.toInt()
            // 通知刷新数据
            var totalNum = 0
            // The total is recomputed over all rows, so counts of [1, 0, 2] report 3.
            adapter.returnNums.forEach {
                totalNum += it
            }
            adapter.purchaseNum.invoke(totalNum)
        }

        /**
         * Max and min warnings from the stepper are ignored here.
         */
        override fun setWarnMaxListener(max: Int) {}

        override fun setWarnMinListener(min: Int) {}
    }

    /**
     * The holder keeps no view references, so each bind looks up its views with findViewById.
     */
    class ReturnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
