/*
 * Shows purchase return orders as RecyclerView rows and passes a tapped row's order back through
 * itemClick. onCreateViewHolder inflates the item layout, and onBindViewHolder fills it from the
 * order at that position: supplier, date, goods name, unit price, quantity, total, a
 * status-dependent colour and badge, and a product image. The orders list is state shared with the
 * caller, because addOrders clears and refills that same list before redrawing every row.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.base.util.image.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrder
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * orders starts as a new empty list unless the caller passes one, and addOrders then changes that
 * same instance in place.
 */
class PurchaseReturnOrderListAdapter(
    private val context: Context,
    private var orders: MutableList<PurchaseReturnOrder> = mutableListOf(),
    private val itemClick: (item: PurchaseReturnOrder) -> Unit
) : RecyclerView.Adapter<PurchaseReturnOrderListAdapter.PurchaseReturnOrderViewHolder>() {

    override fun getItemCount(): Int {
        return orders.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PurchaseReturnOrderViewHolder, position: Int) {
        val order = orders[position]
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.supplier_name).text = order?.supplierName
            findViewById<TextView>(R.id.supplier_date_text).text = order?.createTime
            findViewById<TextView>(R.id.goods_name_text).text = order?.goodsName
            // Status 1 greys the total and shows the img_cancel badge. Any other value, including
            // null, restores the dark colour and hides the badge, which resets a recycled row that
            // last showed status 1.
            when (order?.status) {
                1 -> {
                    findViewById<TextView>(R.id.total_money_text).setTextColor(
                        ContextCompat.getColor(context, R.color.grey_font_cccccc)
                    )
                    findViewById<ImageView>(R.id.status_image).run {
                        this.visibility = View.VISIBLE
                        this.setImageResource(R.mipmap.img_cancel)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.total_money_text).setTextColor(
                        ContextCompat.getColor(context, R.color.black_font_333333)
                    )
                    findViewById<ImageView>(R.id.status_image).run {
                        this.visibility = View.GONE
                    }
                }
            }
            // Formats to two decimals and shows a null price as zero. For example, 12.5 gives
            // ￥12.50 and null gives ￥0.00.
            findViewById<TextView>(R.id.cost_price_text).text =
                "￥${String.format("%.2f", order?.goodsTransactionPrice ?: 0.0)}"
            // A null quantity is shown as x0.
            findViewById<TextView>(R.id.num_text).text = "x${order?.transQty ?: 0}"
            findViewById<TextView>(R.id.total_money_text).text =
                "￥${String.format("%.2f", order?.orderTransactionMoney ?: 0.0)}"
            val url = order?.imageUrl
            val imageView = findViewById<ImageView>(R.id.purchase_goods_image)
            //重点是getTag（id）和setTag（id）要与imageView.setTag（id,imageUrl）对应
            imageView.setTag(R.id.purchase_goods_image, url)
            // Only a non-empty path is loaded, appended to the fixed image prefix. A null or empty
            // path shows no_picture instead, so a recycled row never keeps the previous order's
            // image.
            if (imageView.getTag(R.id.purchase_goods_image) == url && !url.isNullOrEmpty()) {
                checkImageUrl(url)
                ImageLoader.load(
                    imageView,
                    "https://media.store.example//img" + url,
                    errorImage = R.mipmap.no_picture,
                    placeholder = R.mipmap.no_picture
                )
            } else {
                findViewById<ImageView>(R.id.purchase_goods_image).setImageResource(
                    R.mipmap.no_picture
                )
            }
            // The listener is set on every bind and captures the order for this position, so a
            // recycled row reports the order it currently shows.
            findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
                itemClick.invoke(order)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseReturnOrderViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.item_purchase_return_order_list,
            parent, false
        )
        return PurchaseReturnOrderViewHolder(view)
    }

    class PurchaseReturnOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * With clearData true the list is replaced, as on a refresh; with false the new orders are
     * appended. Either way notifyDataSetChanged rebinds every row.
     */
    fun addOrders(data: MutableList<PurchaseReturnOrder>, clearData: Boolean) {
        if (clearData) {
            orders.clear()
        }
        orders.addAll(data)
        notifyDataSetChanged()
    }
}
