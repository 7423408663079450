/*
 * Backs a RecyclerView of past stock-count orders, appended or replaced through setData with one
 * row per InventoryOrder. Each row shows the creator, update time, counted quantity, a fixed
 * warehouse label, a goods name and the number of goods kinds. A tap on the row's root layout
 * passes that order to itemClick.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.InventoryOrder
import com.melbebex.android.jxc.common.clickWithTrigger

/**
 *  Description : 盘点历史列表
 */
class InventoryHistoryAdapter(val context: Context,
                              private var list: MutableList<InventoryOrder?> = mutableListOf(),
                              private val itemClick: (InventoryOrder?) -> Unit)
    : RecyclerView.Adapter<InventoryHistoryAdapter.HistoryViewHolder>() {

    /**
     * 刷新数据
     */
    fun setData(data: MutableList<InventoryOrder?>, isRefresh: Boolean) {
        // Refresh clears before adding; otherwise the new page is appended after the existing
        // orders.
        if (isRefresh)
            list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: HistoryViewHolder, position: Int) {
        val bean = list[position]
        val itemView = viewHolder.itemView

        itemView.findViewById<TextView>(R.id.user_name).text = bean?.createUserName
        itemView.findViewById<TextView>(R.id.inventory_time).text = bean?.updateTime
        // A null quantity shows as 0 here and in the goods kind count below, so goodsSpuQty 4
        // reads as 等4种商品.
        itemView.findViewById<TextView>(R.id.inventory_num).text = "盘点数：${(bean?.afterStockQty ?: 0)}"
        // The warehouse text is fixed and does not come from the order.
        itemView.findViewById<TextView>(R.id.inventory_depository).text = "盘点仓库：默认仓库"
        itemView.findViewById<TextView>(R.id.inventory_goods).text = "盘点商品：" + bean?.goodsName
        itemView.findViewById<TextView>(R.id.goods_spu_qty).text = "等${bean?.goodsSpuQty ?: 0}种商品"

        // The click is bound to root_layout rather than itemView, so the inflated layout must
        // contain that id.
        itemView.findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
            itemClick.invoke(bean)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_inventory_his_list, viewGroup, false)
        return HistoryViewHolder(view)
    }

    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
