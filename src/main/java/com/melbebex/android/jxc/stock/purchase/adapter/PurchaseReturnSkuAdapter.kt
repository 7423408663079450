/*
 * Shows purchase-order SKUs in a RecyclerView so the user can choose how many of each to return.
 * Chosen counts live in selectedNums, seeded from each returnNum. The row's AddOrSubView listener,
 * increaseNum and decreaseNum all edit selectedNums and then pass the total over all rows to
 * onPurchaseNumChanged. The counts reach the SKU objects only through commitSelectedNums, which
 * every read of mData runs first.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.jxc.library.view.AddOrSubView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import res.ViewIds

class PurchaseReturnSkuAdapter(
    private val context: Context,
    private val skus: List<PurchaseOrderDetailSku?>,
    private val onPurchaseNumChanged: (Int) -> Unit
) :
    RecyclerView.Adapter<PurchaseReturnSkuAdapter.ReturnSkuViewHolder>() {

    private val gson = Gson()
    /**
     * Working counts, index-aligned with skus, with a null SKU seeded as 0; the SKUs see them only
     * after commitSelectedNums.
     */
    private val selectedNums: MutableList<Int> = mutableListOf()

    init {
        for (index in skus.indices) {
            selectedNums.add(skus[index]?.returnNum ?: 0)
        }
    }

    override fun getItemCount() = skus.size

    /**
     * Adds one to each row still below its canReturnQty, where a null SKU or quantity counts as 0
     * and never grows, summing as it goes. For example, caps 3 and 1 with counts 1 and 1 become 2
     * and 1, and the callback gets 3.
     */
    fun increaseNum() {
        var count = 0
        for (index in selectedNums.indices) {
            if (selectedNums[index] < (skus[index]?.canReturnQty ?: 0)) {
                selectedNums[index] = selectedNums[index] + 1
            }
            count += selectedNums[index]
        }
        // The callback receives the new total across all rows, not the step, and
        // notifyDataSetChanged then redraws every AddOrSubView.
        onPurchaseNumChanged.invoke(count)
        notifyDataSetChanged()
    }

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

    fun isNoneSelected(): Boolean {
        return selectedNums.filter {
            it > 0
        }.isEmpty()
    }

    override fun onBindViewHolder(viewHolder: ReturnSkuViewHolder, position: Int) {
        val itemReturnSku = skus[position]
        // Parses propIds as a JSON list of PropidsItem; a null SKU or null propIds leaves
        // skuPropIds null.
        val skuPropIds = if (itemReturnSku?.propIds != null) {
            gson.fromJson<List<PropidsItem?>>(itemReturnSku.propIds ?: "", ReturnPropidsTypeToken().type)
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
            // The text shows canReturnQty, and the view's max below comes from canReturnQty as
            // well.
            findViewById<TextView>(ViewIds.quantityText).text = (itemReturnSku?.canReturnQty ?: "0").toString()
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setMax(itemReturnSku?.canReturnQty ?: 0)
            // The count comes from selectedNums rather than returnNum, so uncommitted edits
            // survive scrolling.
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setNumber(selectedNums[viewHolder.adapterPosition])
            // Each bind installs a fresh listener that keeps the holder and reads adapterPosition
            // only when it fires.
            findViewById<AddOrSubView>(ViewIds.addOrSubView).setTextNumChangeListener(
                ReturnQuantityChangeListener(
                    this,
                    this@PurchaseReturnSkuAdapter,
                    viewHolder
                )
            )
        }
    }

    class ReturnQuantityChangeListener(
        private val itemView: View,
        private val adapter: PurchaseReturnSkuAdapter,
        private val viewHolder: ReturnSkuViewHolder
    ) : AddOrSubView.TextNumChangeListener {
        override fun setAddOrSubListener() {
            // An empty field counts as 0; text that is not an integer makes toInt throw
            // NumberFormatException.
            val itemReturnQty = itemView.findViewById<AddOrSubView>(ViewIds.addOrSubView).getNumber().run {
                if (this.isEmpty()) {
                    "0"
                } else {
                    this
                }
            }
            // No notify follows, because the changed view already shows the number.
            adapter.selectedNums[viewHolder.adapterPosition] = itemReturnQty.toInt()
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

    /**
     * viewType is ignored, so every row uses one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReturnSkuViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_return_dialog_list, parent, false)
        return ReturnSkuViewHolder(view)
    }

    /** The SKUs with the numbers chosen in the dialog saved into them (what the confirm button reads). */
    val mData: List<PurchaseOrderDetailSku> get() = commitSelectedNums().let { skus.filterNotNull() }

    //保存更改
    fun commitSelectedNums() {
        // Writes each count into the SKU object held in skus at the same index; rows with a null
        // SKU are skipped.
        for (index in selectedNums.indices) {
            skus[index]?.returnNum = selectedNums[index]
        }
    }

    /**
     * The first row gets type 0 and every other row 1; because onCreateViewHolder ignores the
     * type, this only gives the first row its own recycling pool.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }

    }

    /**
     * Subclassing TypeToken keeps the generic element type so Gson can build a List of
     * PropidsItem.
     */
    class ReturnPropidsTypeToken : TypeToken<List<PropidsItem?>>()

    class ReturnSkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
