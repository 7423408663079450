/*
 * Lists goods SKUs in a RecyclerView so the user can choose a purchase quantity for each, capped
 * by stockQty. The counts are held in selectedNums, seeded from each SKU's selectedNum. Typing in
 * a row's AddOrSubView, increaseNum and decreaseNum all update selectedNums and report the total
 * over all rows to onPurchaseNumChanged. The counts are copied into the SKUs only by
 * commitSelectedNums, which the mData getter calls before it returns.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.jxc.library.view.AddOrSubView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import res.ViewIds

class PurchaseStockSkuAdapter(
    private val context: Context,
    private val skus: List<CommonGoodsSku?>,
    private val onPurchaseNumChanged: (Int) -> Unit
) :
    RecyclerView.Adapter<PurchaseStockSkuAdapter.StockSkuViewHolder>() {

    private val gson = Gson()
    /**
     * One count per entry of skus at the same index; null SKUs start at 0 so positions stay
     * aligned.
     */
    private val selectedNums: MutableList<Int> = mutableListOf()

    init {
        for (index in skus.indices) {
            selectedNums.add(skus[index]?.selectedNum ?: 0)
        }
    }

    override fun getItemCount() = skus.size

    /**
     * Raises each row below its stockQty by one, treating a null SKU or quantity as 0. For
     * example, stock 5 and 2 with counts 2 and 2 become 3 and 2, and the total reported is 5.
     */
    fun increaseNum() {
        var count = 0
        for (index in selectedNums.indices) {
            if (selectedNums[index] < (skus[index]?.stockQty ?: 0)) {
                selectedNums[index] = selectedNums[index] + 1
            }
            count += selectedNums[index]
        }
        onPurchaseNumChanged.invoke(count)
        notifyDataSetChanged()
    }

    /**
     * Lowers each positive count by one, so no count drops below 0, and reports the new total.
     */
    fun decreaseNum() {
        var count = 0
        for (index in selectedNums.indices) {
            if (selectedNums[index] > 0) {
                selectedNums[index] = selectedNums[index] - 1
            }
            count += selectedNums[index]
        }
        onPurchaseNumChanged.invoke(count)
        notifyDataSetChanged()
    }

    /**
     * True when no count is above 0; this includes an adapter with no SKUs.
     */
    fun isNoneSelected(): Boolean {
        return selectedNums.filter {
            it > 0
        }.isEmpty()
    }

    override fun onBindViewHolder(viewHolder: StockSkuViewHolder, position: Int) {
        val itemStockSku = skus[position]
        // A null SKU or null propIds yields null; otherwise the JSON is read as a list of
        // PropidsItem.
        val skuPropIds = if (itemStockSku?.propIds != null) {
            gson.fromJson<List<PropidsItem?>>(itemStockSku.propIds ?: "", StockPropidsTypeToken().type)
        } else {
            null
        }
        when {
            skuPropIds?.size == 1 -> {
                viewHolder.itemView.run {
                    findViewById<TextView>(ViewIds.propName2).visibility = View.GONE
                    findViewById<TextView>(ViewIds.propName3).visibility = View.GONE
                    findViewById<TextView>(ViewIds.propName1).text = skuPropIds?.get(0)?.propvName
                }
            }
            skuPropIds?.size == 2 -> {
                viewHolder.itemView.run {
                    findViewById<TextView>(ViewIds.propName2).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.propName3).visibility = View.GONE
                    findViewById<TextView>(ViewIds.propName1).text = skuPropIds?.get(0)?.propvName
                    findViewById<TextView>(ViewIds.propName2).text = skuPropIds?.get(1)?.propvName
                }
            }
            skuPropIds?.size == 3 -> {
                viewHolder.itemView.run {
                    findViewById<TextView>(ViewIds.propName2).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.propName3).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.propName1).text = skuPropIds?.get(0)?.propvName
                    findViewById<TextView>(ViewIds.propName2).text = skuPropIds?.get(1)?.propvName
                    findViewById<TextView>(ViewIds.propName3).text = skuPropIds?.get(2)?.propvName
                }
            }
        }
        viewHolder.itemView.run {
            // Both the text and the view's max come from stockQty; a null value shows "0" and
            // gives a max of 0.
            findViewById<TextView>(ViewIds.quantityText).text = (itemStockSku?.stockQty ?: "0").toString()
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setMax(itemStockSku?.stockQty ?: 0)
            // Read from selectedNums, so counts not yet committed survive rebinding.
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setNumber(selectedNums[viewHolder.adapterPosition])
            // The listener reads the holder's adapterPosition when it fires, so it writes to
            // whichever row the view shows then.
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setTextNumChangeListener(
                StockQuantityChangeListener(
                    this,
                    this@PurchaseStockSkuAdapter,
                    viewHolder
                )
            )
        }
    }

    class StockQuantityChangeListener(
        private val itemView: View,
        private val adapter: PurchaseStockSkuAdapter,
        private val viewHolder: StockSkuViewHolder
    ) : AddOrSubView.TextNumChangeListener {
        override fun setAddOrSubListener() {
            // An empty field becomes "0"; non-numeric text would throw from toInt.
            val itemStockQty = itemView.findViewById<AddOrSubView>(ViewIds.addOrSubView).getNumber().run {
                if (this.isEmpty()) {
                    "0"
                } else {
                    this
                }
            }
            // Only this row changes and nothing is rebound; the total is then summed over every
            // row.
            adapter.selectedNums[viewHolder.adapterPosition] = itemStockQty.toInt()
            var count = 0
            adapter.selectedNums.forEach {
                count += it
            }
            adapter.onPurchaseNumChanged.invoke(count)

        }

        override fun setWarnMaxListener(maxValue: Int) {
        }

        override fun setWarnMinListener(minValue: Int) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockSkuViewHolder {
        // Inflates the same row layout as PurchaseReturnSkuAdapter for every viewType.
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_return_dialog_list, parent, false)
        return StockSkuViewHolder(view)
    }

    /** The SKUs with the numbers chosen in the dialog saved into them (what the confirm button reads). */
    val mData: List<CommonGoodsSku> get() = commitSelectedNums().let { skus.filterNotNull() }

    //保存更改
    fun commitSelectedNums() {
        // Stores each count in its SKU's selectedNum; null SKUs are skipped.
        for (index in selectedNums.indices) {
            skus[index]?.selectedNum = selectedNums[index]
        }
    }

    /**
     * Type 0 for the first row and 1 otherwise; both create the same holder, so only recycling
     * pools differ.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }

    }

    class StockPropidsTypeToken : TypeToken<List<PropidsItem?>>()

    class StockSkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
