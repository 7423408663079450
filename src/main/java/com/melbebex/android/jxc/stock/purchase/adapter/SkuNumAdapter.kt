/*
 * Shows one row per SKU with its property names, stock and a count editor, and keeps the edited
 * counts in purchaseNums, a list parallel to list and seeded from each SKU's selectedNum. Counter
 * edits, increaseAll and decreaseAll change purchaseNums and report the new total of all counts
 * through purchaseNum. The SKU beans change only when applySelectedNums copies the counts back, so
 * a caller can drop the edits by not calling it. Both lists are read by the same index, so list
 * must not change size after construction.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.jxc.library.view.AddOrSubView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_purchase_dialog_list.view.*
import com.google.gson.reflect.TypeToken

/**
 * 库存商品SKU适配器
 */
class SkuNumAdapter(
        private val context: Context,
        private val list: List<CommonGoodsSku?>,
        private val purchaseNum: (Int) -> Unit
) : RecyclerView.Adapter<SkuNumAdapter.SkuViewHolder>() {
    // SKU 采购数量列表
    private var purchaseNums = mutableListOf<Int>()
    /**
     * The first row gets type 0 and the rest type 1, but onCreateViewHolder inflates the same
     * layout for both.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    /**
     * One parser is reused for the propIds text of every bind.
     */
    private val gson = Gson()

    /**
     * A null SKU seeds 0, so index i in purchaseNums always belongs to index i in list.
     */
    init {
        for (index in list.indices) {
            val commonGoodsSku: CommonGoodsSku? = list[index]
            purchaseNums.add(commonGoodsSku?.selectedNum ?: 0)
        }
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        return SkuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_dialog_list, parent, false))
    }

    /**
     * 增加所有 SKU 采购数量
     */
    fun increaseAll() {
        var allSelectNum = 0
        for (index in purchaseNums.indices) {
            // Each count is capped at 99999, the same max set on addOrSubView. Capped values
            // still count toward the total: [99999, 4] becomes [99999, 5], total 100004.
            if (purchaseNums[index] < 99999) {
                purchaseNums[index] += 1
            }
            allSelectNum += purchaseNums[index]
        }
        // The total goes out before the redraw; the redraw is what makes each counter show its new
        // value.
        purchaseNum.invoke(allSelectNum)
        notifyDataSetChanged()
    }

    /**
     * 减少所有 SKU 采购数量
     */
    fun decreaseAll() {
        // Counts stop at 0: [0, 3] becomes [0, 2] and the total reported is 2.
        var allSelectNum = 0
        for (index in purchaseNums.indices) {
            if (purchaseNums[index] > 0) {
                purchaseNums[index] -= 1
            }
            allSelectNum += purchaseNums[index]

        }
        purchaseNum.invoke(allSelectNum)
        notifyDataSetChanged()
    }

    /**
     * 所有的 SKU 采购数量是否为 0
     */
    fun isAllZero(): Boolean {
        // Also true when there are no SKUs.
        return !purchaseNums.any { it > 0 }
    }

    override fun onBindViewHolder(viewHolder: SkuViewHolder, position: Int) {
        val commonGoodsSku: CommonGoodsSku? = list[position]

        // propIds holds JSON text for a list of property items; a null value skips the labels.
        val propIds = commonGoodsSku?.propIds
        val propidsItems: List<PropidsItem?>? = propIds?.let {
            gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem?>>() {}.type)
        }
        viewHolder.itemView.run {
            propidsItems?.let {
                // Only 1 to 3 items are handled; 0 or more than 3 leave the labels as a recycled
                // view last had them.
                when (it.size) {
                    1 -> {
                        tvPropIds2.visibility = View.GONE
                        tvPropIds3.visibility = View.GONE
                        tvPropIds1.text = propidsItems[0]?.propvName
                    }
                    2 -> {
                        tvPropIds2.visibility = View.VISIBLE
                        tvPropIds3.visibility = View.GONE
                        tvPropIds1.text = propidsItems[0]?.propvName
                        tvPropIds2.text = propidsItems[1]?.propvName
                    }
                    3 -> {
                        tvPropIds2.visibility = View.VISIBLE
                        tvPropIds3.visibility = View.VISIBLE
                        tvPropIds1.text = propidsItems[0]?.propvName
                        tvPropIds2.text = propidsItems[1]?.propvName
                        tvPropIds3.text = propidsItems[2]?.propvName
                    }
                }
            }
            // A null stock shows as 0.
            tvStock.text = (commonGoodsSku?.stockQty ?: "0").toString()
            addOrSubView.max = 99999
            // The counter starts from the count kept here, not from the SKU's selectedNum.
            addOrSubView.setNumber(purchaseNums[viewHolder.adapterPosition])
            // The listener is replaced on every bind so it writes to this holder's current
            // position.
            addOrSubView.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
                override fun setWarnMaxListener(warnMax: Int) {}

                override fun setWarnMinListener(warnMax: Int) {}

                override fun setAddOrSubListener() {
                    var temp = addOrSubView.number
                    // An empty counter counts as 0.
                    temp = if (temp.isEmpty()) "0" else temp
                    val adapterPosition: Int = viewHolder.adapterPosition
                    // Stores this row's count, then sums all rows: counts [2, 0, 5] report 7.
                    purchaseNums[adapterPosition] = temp.toInt()
                    var allSelectNum = 0
                    for (purchaseNum in purchaseNums) {
                        allSelectNum += purchaseNum
                    }
                    purchaseNum.invoke(allSelectNum)
                }
            })
        }
    }

    class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * 应用选择的数量
     */
    fun applySelectedNums() {
        /**
         * Writes each kept count back to its SKU bean, skipping null beans.
         */
        for (i in purchaseNums.indices) {
            list[i]?.selectedNum = purchaseNums[i]
        }
    }

}
