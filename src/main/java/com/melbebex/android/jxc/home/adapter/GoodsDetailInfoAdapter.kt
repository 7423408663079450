/*
 * Renders SKU code rows under a header: position 0 is always the header, and each later position
 * shows the SKU at index position minus one. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills only row holders, so the header stays
 * static. setData swaps the list and rebinds everything.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsSku

/**
 * 商品规格编码信息adapter
 */
class GoodsDetailInfoAdapter(
    private val context: Context,
    private var goodsSkus: List<GoodsSku> = mutableListOf()
): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private class InfoTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class InfoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setData(data: List<GoodsSku>){
        this.goodsSkus = data
        notifyDataSetChanged()
    }

    /**
     * One extra slot for the header, so an empty list still shows the header alone.
     */
    override fun getItemCount(): Int = goodsSkus.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is InfoItemViewHolder){

            // Offset for the header: position 1 binds goodsSkus[0].
            val sku = goodsSkus[position - 1]

            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_1).text = sku?.propstring
                findViewById<TextView>(R.id.tv_article_number).text = sku?.articlenumber
                findViewById<TextView>(R.id.sku_bar_code).text = sku?.barcode
                // Stripes follow adapter position: position 2 is tinted, while 1 and 3 are white.
                // Both branches set a colour, so a recycled row never keeps an old stripe.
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
        return if(viewType == 0){
            // 表头
            InfoTitleViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_goods_detail_info_list_title, parent, false)
            )
        }else{
            // item
            InfoItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_goods_detail_info_list, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 appears only at position 0 and selects the header layout in onCreateViewHolder.
        return if(position == 0) 0 else 1
    }
}
