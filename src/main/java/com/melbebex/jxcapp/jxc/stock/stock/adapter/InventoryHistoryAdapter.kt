/*
 * Lists inventory orders in a RecyclerView, one inflated row per InventoryOrder showing its
 * creator, update time, counted stock, warehouse label, goods name and number of goods kinds.
 * Tapping the row's root layout passes that order to itemClick. setData replaces or extends the
 * backing list and refreshes every row.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.stock.InventoryOrder
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_inventory_his_list.view.*

class InventoryHistoryAdapter(
    private val context: Context,
    var list: MutableList<InventoryOrder?> = mutableListOf(),
    private val itemClick: (InventoryOrder?) -> Unit
) : RecyclerView.Adapter<InventoryHistoryAdapter.InventoryHistoryViewHolder>() {
    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: InventoryHistoryViewHolder, position: Int) {
        // bean may be null; the two counts fall back to 0 when missing.
        val bean = list[position]
        viewHolder.itemView.apply {
            inventory_name.text = bean?.createUserName
            inventory_date_text.text = bean?.updateTime
            inventory_num_text.text = "盘点数：${bean?.afterStockQty ?: 0}"
            // The warehouse label is fixed text and is not read from bean.
            inventory_storehouse.text = "盘点仓库：默认仓库"
            inventory_goods_info.text = "盘点商品：${bean?.goodsName}"
            inventory_goods_info_.text = "等${bean?.goodsSpuQty ?: 0}种商品"
            // Only root_layout gets the listener, rebound on each bind with this position's bean.
            root_layout.clickWithTrigger {
                itemClick(bean)
            }
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): InventoryHistoryViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_inventory_his_list, p0, false
            )
        return InventoryHistoryViewHolder(itemView)
    }

    class InventoryHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setData(data: MutableList<InventoryOrder?>, clear: Boolean) {
        /**
         * When clear is true the list is replaced; otherwise data is appended. In both cases
         * notifyDataSetChanged rebinds all rows.
         */
        if (clear) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }
}
