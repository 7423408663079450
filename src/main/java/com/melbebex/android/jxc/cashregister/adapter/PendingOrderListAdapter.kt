/*
 * Lists held orders, showing the customer name, time, goods, unit price with quantity, order total
 * and a goods picture for each row. Taps on the delete view and on the content area both go to
 * orderAction with the row's order and a PendingClickType telling them apart. updateOrders appends
 * to or replaces the public orders list in place and redraws every row.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesOrder
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import app.glide.ImageLoader
import java.util.ArrayList

/**
 * @Description 挂单列表
 */

class PendingOrderListAdapter(
    private val context: Context,
    var orders: ArrayList<SalesOrder?> = arrayListOf(),
    private val orderAction: (SalesOrder?, PendingClickType?) -> Unit
) :
    RecyclerView.Adapter<PendingOrderListAdapter.PendingOrderViewHolder>() {

    /**
     * Tells orderAction which part of a row was tapped.
     */
    enum class PendingClickType {
        DELETE, ITEM
    }

    class PendingOrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = orders.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PendingOrderViewHolder, position: Int) {
        val order = orders[position]
        val itemView = viewHolder.itemView
        var imageUrl: String? = null
        // A null order or a blank nickName both show a fixed placeholder name.
        if (order?.nickName.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.text_customer_name).text = "散客"
        } else {
            itemView.findViewById<TextView>(R.id.text_customer_name).text =
                order?.nickName
        }

        itemView.findViewById<TextView>(R.id.text_pending_time).text = order?.createTime ?: ""
        itemView.findViewById<TextView>(R.id.text_goods_name).text = order?.goodsName
        // For a price of 12.5 and a transQty of 3, the text reads ￥12.50  x3, and a null price
        // counts as 0.0.
        itemView.findViewById<TextView>(R.id.text_goods_price_qty).text = "￥" + String.format(
            "%.2f",
            order?.goodsTransactionPrice ?: 0.0
        ) + "  x" + order?.transQty
        itemView.findViewById<TextView>(R.id.text_trans_sum_money).text =
            "￥" + String.format("%.2f", order?.orderTransactionMoney ?: 0.0)
        // Both listeners are set again on each bind, so they capture the order now bound to this
        // recycled row.
        itemView.findViewById<TextView>(R.id.delete_text).clickWithTrigger {
            orderAction.invoke(order, PendingClickType.DELETE)
        }
        itemView.findViewById<LinearLayout>(R.id.content_layout).clickWithTrigger {
            orderAction.invoke(order, PendingClickType.ITEM)
        }
        if (order != null) {
            imageUrl = order.imageUrl
        }
        itemView.findViewById<ImageView>(R.id.goods_image).apply {
            setTag(R.id.goods_image, imageUrl)
            // A null or empty imageUrl shows the no_picture drawable. Otherwise the URL is built
            // from a fixed prefix plus toImagePath and loaded with no_picture as its placeholder
            // and error image.
            if (getTag(R.id.goods_image) != imageUrl || imageUrl.isNullOrEmpty()) {
                setImageResource(R.mipmap.no_picture)
            } else {
                ImageLoader.loadImage(
                    itemView.findViewById(R.id.goods_image),
                    "https://api.shop.example//img" + imageUrl.toImagePath(),
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PendingOrderViewHolder {
        val itemView =
            LayoutInflater.from(context)
                .inflate(R.layout.item_pending_order_list, viewGroup, false)
        return PendingOrderViewHolder(itemView)
    }

    /**
     * With clear set to false the new data is appended, and with clear set to true the list is
     * emptied first.
     */
    fun updateOrders(data: List<SalesOrder>, clear: Boolean) {
        if (clear) orders.clear()
        orders.addAll(data)
        notifyDataSetChanged()
    }

}
