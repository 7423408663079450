/*
 * Backs a RecyclerView of SKU rows where the user enters counted stock. The init block copies each
 * item's counted quantity into inventoryNums, using -1 when the row is not yet counted. It also
 * stores each row's difference from skuStock in stockDiffs. Editing a row's SpecialAddOrSubView
 * updates both lists at that position and reports the running total, the gain sum and the loss sum
 * through the inventoryNum callback. Entered values stay in the adapter until saveInventoryNums
 * writes the counted ones back to the items.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.stock.InventoryGoodsSkuDetail
import com.melbebex.jxc.library.view.SpecialAddOrSubView
import com.google.gson.Gson
import res.ViewIds
import com.google.gson.reflect.TypeToken

class InventoryDialogAdapter(private val context: Context, private val list: List<InventoryGoodsSkuDetail?>, private val inventoryNum: (Int, Int, Int) -> Unit) : RecyclerView.Adapter<InventoryDialogAdapter.InventoryViewHolder>() {

    private val gson = Gson()
    /**
     * Parallel to list by index; -1 marks an uncounted row, so totals skip it.
     */
    private var inventoryNums = mutableListOf<Int>()
    /**
     * Counted quantity minus skuStock per row, 0 when uncounted; e.g. counted 8 against stock 10
     * stores -2.
     */
    private var stockDiffs = mutableListOf<Int>()

    init {
        (0 until list.size).forEach { i ->
            inventoryNums.add((-1).takeIf { list[i]?.inventoryNum == null } ?: list[i]?.inventoryNum ?: 0) // 未盘点为-1，否则为实际数量
            // takeIf yields 0 only for uncounted rows; otherwise the elvis branch computes the
            // difference, treating a null stock as 0.
            stockDiffs.add(0.takeIf { list[i]?.inventoryNum == null } ?: (list[i]?.inventoryNum
                ?: 0) - (list[i]?.skuStock ?: 0))
        }
    }

    /**
     * 是否全部未盘点
     */
    fun isNoInventoryEntered() = inventoryNums.all { it == -1 }

    /**
     * 总盘亏
     */
    fun sumNegativeDiffs() = stockDiffs.filter { it <= 0 }.sum()

    /**
     * 总盘盈
     */
    fun sumNonNegativeDiffs() = stockDiffs.filter { it >= 0 }.sum()

    override fun getItemCount() = list.size

    /**
     * Only the first row gets type 0; onCreateViewHolder ignores the type, so every row inflates
     * the same layout.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_inventory_dialog_list, parent, false)
        return InventoryViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: InventoryViewHolder, position: Int) {
        val detail = list[position]
        viewHolder.itemView.apply {
            // propIds is parsed as a JSON array of spec values; one to three entries fill that
            // many spec labels, and any other count leaves the labels as the recycled view last
            // had them.
            val propIds: List<PropidsItem?>? = detail?.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem?>>() {}.type) }
            if (propIds?.size == 1) {
                findViewById<TextView>(ViewIds.second_spec_text).visibility = View.GONE
                findViewById<TextView>(ViewIds.third_spec_text).visibility = View.GONE
                findViewById<TextView>(ViewIds.first_spec_text).text = propIds?.get(0)?.propvName
            } else if (propIds?.size == 2) {
                findViewById<TextView>(ViewIds.second_spec_text).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.third_spec_text).visibility = View.GONE
                findViewById<TextView>(ViewIds.first_spec_text).text = propIds?.get(0)?.propvName
                findViewById<TextView>(ViewIds.second_spec_text).text = propIds?.get(1)?.propvName
            } else if (propIds?.size == 3) {
                findViewById<TextView>(ViewIds.second_spec_text).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.third_spec_text).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.first_spec_text).text = propIds?.get(0)?.propvName
                findViewById<TextView>(ViewIds.second_spec_text).text = propIds?.get(1)?.propvName
                findViewById<TextView>(ViewIds.third_spec_text).text = propIds?.get(2)?.propvName
            }
            findViewById<TextView>(ViewIds.stock_num_text).text = (detail?.skuStock ?: "0").toString() // 原始库存
            // 数量
            findViewById<SpecialAddOrSubView>(ViewIds.inventory_num_view).setMax(99999)
            // Reads from inventoryNums rather than the item, so values typed earlier survive view
            // recycling.
            val inventoryNum = inventoryNums[viewHolder.adapterPosition]
            if (inventoryNum == -1) {
                findViewById<SpecialAddOrSubView>(ViewIds.inventory_num_view).setDefaultValue("")
            } else {
                findViewById<SpecialAddOrSubView>(ViewIds.inventory_num_view).setNumber(inventoryNum)
            }
            // A new listener is set on every bind, so the callback uses this row's holder and
            // detail.
            findViewById<SpecialAddOrSubView>(ViewIds.inventory_num_view).setTextNumChangeListener(object : SpecialAddOrSubView.TextNumChangeListener {
                override fun setWarnMaxListener(max: Int) {

                }

                override fun setWarnMinListener(min: Int) {

                }

                override fun setAddOrSubListener() {
                    val value = findViewById<SpecialAddOrSubView>(ViewIds.inventory_num_view).getNumber()
                    if (value.isNotEmpty()) {
                        inventoryNums[viewHolder.adapterPosition] = value.toInt()
                        // Total counted quantity across all rows, skipping -1 entries; e.g. [5,
                        // -1, 3] gives 8.
                        var inventoryAllNum = 0
                        inventoryNums.forEach { tmp ->
                            if (tmp != -1) {
                                inventoryAllNum += tmp
                            }
                        }
                        stockDiffs[viewHolder.adapterPosition] = value.toInt() - (detail?.skuStock
                            ?: 0)
                        // Reports total counted, summed gains and summed losses; zero differences
                        // fall into both sums without changing them.
                        this@InventoryDialogAdapter.inventoryNum.invoke(inventoryAllNum, sumNonNegativeDiffs(), sumNegativeDiffs())
                    } else {
                        // Clearing the field also clears the item's stored count, while a typed
                        // value reaches the item only through saveInventoryNums.
                        detail?.inventoryNum = null // null表示未设置
                        inventoryNums[viewHolder.adapterPosition] = -1 // -1表示未盘点
                        var inventoryAllNum = 0
                        inventoryNums.forEach { tmp ->
                            if (tmp != -1) {
                                inventoryAllNum += tmp
                            }
                        }
                        stockDiffs[viewHolder.adapterPosition] = 0
                        this@InventoryDialogAdapter.inventoryNum.invoke(inventoryAllNum, sumNonNegativeDiffs(), sumNegativeDiffs())
                    }
                }

            })
        }
    }

    /**
     * 保存盘点结果到列表数据中
     */
    fun saveInventoryNums() {
        for (i in 0 until inventoryNums.size) {
            if (inventoryNums[i] != -1) {
                // Only counted rows are written; rows left at -1 keep whatever inventoryNum the
                // item already had.
                list[i]?.inventoryNum = inventoryNums[i]
            }
        }
    }

    class InventoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
