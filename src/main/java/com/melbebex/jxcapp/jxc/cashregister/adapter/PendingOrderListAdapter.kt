/*
 * Lists held sales orders, showing customer name, time, goods, unit price times quantity, total
 * and a goods image. Taps on the delete button and on the row body go to one callback, tagged with
 * a PendingClickType. replaceOrders either replaces the list or appends to it, and getOrders
 * returns the same list the adapter draws from.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrder
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_pending_order_list.view.*

class PendingOrderListAdapter(
    private val context: Context,
    private var orders: ArrayList<SalesOrder> = arrayListOf(),
    private val clickListener: (SalesOrder?, PendingClickType) -> Unit
) : RecyclerView.Adapter<PendingOrderListAdapter.PendingOrderViewHolder>() {

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingOrderViewHolder {
        return PendingOrderViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_pending_order_list, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PendingOrderViewHolder, i: Int) {
        val order = orders[i]
        // A null or empty nickname is replaced by a fixed placeholder name.
        if (order?.nickName.isNullOrEmpty()) {
            holder.itemView.name_text.text = "散客"
        } else {
            holder.itemView.name_text.text = order?.nickName
        }

        holder.itemView.date_text.text = order?.createTime.orEmpty()
        holder.itemView.goods_name_text.text = order?.goodsName
        // Missing money values fall back to 0.0 and are shown to two decimals, e.g. price 12.5 and
        // quantity 3 give ￥12.50  x3.
        holder.itemView.price_x_num.text =
            "￥" + String.format("%.2f", order?.goodsTransactionPrice ?: 0.0) + "  x" + order?.transQty
        holder.itemView.money_text.text = "￥" + String.format("%.2f",order?.orderTransactionMoney ?: 0.0)

        holder.itemView.delete_text.clickWithTrigger {
            clickListener(order, PendingClickType.DELETE)
        }
        holder.itemView.content_layout.clickWithTrigger {
            clickListener(order, PendingClickType.ITEM)
        }
        // Only a non-empty url is checked and loaded, with no_picture as both fallback images.
        // Otherwise no_picture is set directly, so a recycled view never keeps the previous
        // order's image.
        val url = order?.imageUrl

        holder.itemView.goods_image.setTag(R.id.goods_image, url)
        if (holder.itemView.goods_image.getTag(R.id.goods_image) == url && !url.isNullOrEmpty()) {
            checkImageUrl(url)
            ImageLoader2.load(
                holder.itemView.goods_image,
                "https://api.store.example//img" + url,
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        } else {
            holder.itemView.goods_image.setImageResource(R.mipmap.no_picture)
        }
    }

    // Returns the live list rather than a copy, so changes made through it reach the adapter
    // without triggering a redraw.
    fun getOrders(): ArrayList<SalesOrder> {
        return orders
    }

    // With isClear false the new orders are added after the existing ones; in either case every
    // row redraws.
    fun replaceOrders(data:List<SalesOrder>, isClear:Boolean){
        if (isClear){
            orders.clear()
        }
        orders.addAll(data)
        notifyDataSetChanged()
    }

    class PendingOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    enum class PendingClickType {
        DELETE, ITEM
    }
}
