/*
 * Backs a dialog list in which each row is one SKU of a product, with its property values, its
 * stock quantity and a quantity stepper. The per-row counts live in selectedNums, which is seeded
 * from each SKU's selectedNum. A row's stepper edits them through PurchaseNumChangeListener, and
 * increaseAll and decreaseAll edit all of them at once. Every edit reports the new total through
 * purchaseNum. The SKU objects are not touched until applySelectedNums copies the counts back, so
 * a caller that never calls it leaves them unchanged.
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
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.jxc.library.view.AddOrSubView
import res.ViewIds
import com.google.gson.reflect.TypeToken

/**
 * 商品多sku 选择数量 dialog adapter
 */
class PurchaseDialogAdapter(
    val context: Context,
    val list: List<CommonGoodsSku?>,
    val purchaseNum: (Int) -> Unit
) : RecyclerView.Adapter<PurchaseDialogAdapter.PurchaseViewHolder>() {
    /**
     * One parser is shared by every bind to turn each SKU's propIds JSON into property items.
     */
    private val gson = Gson()
    /**
     * Holds the working counts, one per list entry at the same index; a null SKU starts at 0.
     */
    var selectedNums = mutableListOf<Int>()

    init {
        list.forEach {
            selectedNums.add(it?.selectedNum ?: 0)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Adds one to each count below 99999, the stepper maximum, then sums all counts and reports
     * the sum; for example [0, 99999, 5] becomes [1, 99999, 6] and reports 100006. The rebind
     * makes every stepper show its new value.
     */
    fun increaseAll() {
        var totalNum = 0
        selectedNums.forEachIndexed { index, i ->
            if (i < 99999) {
                selectedNums[index] += 1
            }
            totalNum += selectedNums[index]
        }
        purchaseNum.invoke(totalNum)
        notifyDataSetChanged()
    }

    /**
     * Subtracts one from each positive count and leaves zeros alone, so [0, 2, 1] becomes [0, 1,
     * 0] and 1 is reported.
     */
    fun decreaseAll() {
        var totalNum = 0
        selectedNums.forEachIndexed { index, _ ->
            if (selectedNums[index] > 0) {
                selectedNums[index] -= 1
            }
            totalNum += selectedNums[index]
        }
        purchaseNum.invoke(totalNum)
        notifyDataSetChanged()
    }

    /**
     * Returns true when no count is positive, which includes an empty list.
     */
    fun isAllZero(): Boolean {
        return selectedNums.filter { it > 0 }.let {
            it.isNullOrEmpty()
        }
    }

    override fun onBindViewHolder(viewHolder: PurchaseViewHolder, position: Int) {
        // A null SKU or null propIds gives a null list, which falls into the last branch.
        val propIdsList = list[position]?.propIds?.let {
            gson.fromJson<List<PropidsItem?>>(
                it,
                object : TypeToken<List<PropidsItem?>>() {}.type
            )
        }
        // Each branch sets the visibility of every optional text view, because a recycled row may
        // still show values from an earlier bind. A list with more than three entries matches no
        // branch, so the row keeps the texts and visibility it already had.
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
            // A null stockQty shows as "0".
            findViewById<TextView>(ViewIds.stockQtyText).text = (list[position]?.stockQty ?: "0").toString()
            findViewById<AddOrSubView>(ViewIds.addOrSubView).apply {
                // This cap matches the one used by increaseAll.
                setMax(99999)
                // Indexed by the holder's current position, not the position passed to this bind.
                setNumber(selectedNums[viewHolder.adapterPosition])
                // The listener keeps the holder, so when the stepper fires it uses the holder's
                // position at that moment.
                setTextNumChangeListener(PurchaseNumChangeListener(viewHolder.itemView, this@PurchaseDialogAdapter, viewHolder))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseViewHolder {
        return PurchaseViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_dialog_list,
                parent,
                false
            )
        )
    }

    /**
     * Writes each working count into the SKU at the same index; null entries are skipped.
     */
    fun applySelectedNums() {
        selectedNums.forEachIndexed { index, _ ->
            list[index]?.selectedNum = selectedNums[index]
        }
    }

    /**
     * Row 0 gets type 0 and every other row gets type 1. onCreateViewHolder ignores the type and
     * inflates the same layout for both.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * Links a row's stepper to the adapter's counts. On each change it stores the stepper's number
     * for the holder's position, then sums every count and reports the total. It does not rebind,
     * since the stepper already shows the value.
     */
    class PurchaseNumChangeListener(
        private val view: View,
        private val adapter: PurchaseDialogAdapter,
        private val holder: PurchaseViewHolder
    ) : AddOrSubView.TextNumChangeListener {
        override fun setAddOrSubListener() {
            // Empty stepper text counts as 0.
            val num = view.findViewById<AddOrSubView>(ViewIds.addOrSubView).number.let {
                if (it.isEmpty()) "0" else it
            }
            adapter.selectedNums[holder.adapterPosition] = num.toInt()
            // 通知刷新数据
            var totalNum = 0
            // The total is recomputed over all rows, so counts of [2, 0, 3] report 5.
            adapter.selectedNums.forEach {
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
    class PurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
