/*
 * Shows a member's history of unlocked goods, one row per record with a picture, the goods name,
 * an attribute string and a creation time. The picture address is built from the record's goodsPic
 * path with a fixed resize query. updateItems either replaces the rows or appends to them, then
 * redraws the whole list.
 */
package com.melbebex.android.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.purchase.VipPurchaseHis
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_vip_info_buy_his_list.view.*

/**
 * **Description:** 历史解锁商品adapter
 *
 */
class VipPurchaseHisAdapter(
    private val context: Context,
    private var list: MutableList<VipPurchaseHis?> = ArrayList()
) : RecyclerView.Adapter<VipPurchaseHisAdapter.VipPurchaseHisViewHolder>() {

    inner class VipPurchaseHisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipPurchaseHisViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_vip_info_buy_his_list, parent, false)
        return VipPurchaseHisViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VipPurchaseHisViewHolder, position: Int) {
        // The stored path is placed between a fixed image host and a query asking for the picture
        // scaled to fit within 200 by 200; the no_picture image is passed for both drawable
        // arguments.
        ImageLoader.loadUrl(
            holder.itemView.goods_pic_image,
            "https://images.example" + list[position]?.goodsPic +
            "?x-oss-process=image/resize,m_lfit,h_200,w_200", R.mipmap.no_picture, R.mipmap.no_picture
        )
        holder.itemView.tvVipInfoUnlockItemName.text = list[position]?.goodsName
        holder.itemView.tvVipInfoUnlockItemAttr.text = list[position]?.propString
        holder.itemView.tvVipInfoUnlockItemTime.text = list[position]?.createTime
    }

    // With isRefresh true the old rows are dropped first, otherwise the new rows are appended; for
    // example, 10 rows plus 5 new give 15 when appending, or 5 on refresh.
    fun updateItems(data: List<VipPurchaseHis>, isRefresh: Boolean) {
        if (isRefresh) {
            list.clear()
        }
        list.addAll(data)
        // Every row is redrawn, including rows that were already shown before an append.
        notifyDataSetChanged()

    }

}
