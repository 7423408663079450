/*
 * Renders per-SKU stock and sales figures under a header row: position 0 is always the header, and
 * each later position shows the SKU at index position minus one. getItemViewType chooses the type,
 * onCreateViewHolder inflates the header or row layout, and onBindViewHolder fills only row
 * holders. setData replaces the list and rebinds all rows.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsSku

/**
 * 商品库存信息adapter
 */
class GoodsDetailStockAdapter(
    private val context: Context,
    private var goodsSkus: List<GoodsSku> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class StockTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class StockItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setData(data: List<GoodsSku>) {
        this.goodsSkus = data
        notifyDataSetChanged()
    }

    /**
     * Header plus one row per SKU, so an empty list yields a count of 1.
     */
    override fun getItemCount(): Int = goodsSkus.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is StockItemViewHolder){
            // Position 0 is the header, so position 3 reads goodsSkus[2].
            val sku = goodsSkus[position - 1]
            holder.itemView.apply {
                findViewById<AppCompatTextView>(R.id.tv_1).text = sku?.propstring
                // A missing figure is shown as 0 rather than left blank; the three counts below do
                // the same.
                findViewById<TextView>(R.id.tv_2).text = (sku?.goodsSkuStock ?: 0).toString()
                findViewById<TextView>(R.id.tv_3).text = (sku?.stock ?: 0).toString()
                findViewById<TextView>(R.id.tv_4).text = (sku?.goodsSkuMonthlySales ?: 0).toString()
                findViewById<TextView>(R.id.tv_5).text = (sku?.goodsskuTotalsales ?: 0).toString()
                // Even adapter positions get the tinted background and odd ones get white; setting
                // both explicitly keeps a recycled row from showing a stale colour.
                if (position % 2 == 0) {
                    findViewById<LinearLayout>(R.id.ll_content).setBackgroundColor(
                        ContextCompat.getColor(context, R.color.background_F9FAFD)
                    )
                } else {
                    findViewById<LinearLayout>(R.id.ll_content).setBackgroundColor(
                        ContextCompat.getColor(context, R.color.white)
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            // 表头
            StockTitleViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_goods_detail_stock_list_title, parent, false)
            )
        } else {
            // item
            StockItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_goods_detail_stock_list, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Must stay in step with onCreateViewHolder, which treats 0 as the header.
        return if (position == 0) 0 else 1
    }
}
