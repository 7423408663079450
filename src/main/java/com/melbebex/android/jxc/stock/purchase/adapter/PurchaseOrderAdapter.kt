/*
 * Shows purchase-order goods in a RecyclerView, one row per item with supplier, date, name, price,
 * quantity, refund amount, a status badge and an image, and passes row taps to the onItemClick
 * callback. The rows come from a mutable list that updateItems appends to or replaces before
 * redrawing everything. onCreateViewHolder inflates a row and onBindViewHolder fills it for a
 * position.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderGoods
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import compat.ColorCompat
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_orders_list.view.*

class PurchaseOrderAdapter(
    private val context: Context,
    private var items: MutableList<PurchaseOrderGoods> = mutableListOf(),
    private val onItemClick: (item: PurchaseOrderGoods?) -> Unit
) : RecyclerView.Adapter<PurchaseOrderAdapter.PurchaseOrderViewHolder>() {
    // With clear false the new data is appended after the current items; with clear true the list
    // is replaced, and an empty data list then leaves no rows. notifyDataSetChanged redraws every
    // row because no changed range is tracked.
    fun updateItems(data: List<PurchaseOrderGoods>, clear: Boolean) {
        if (clear) {
            items.clear()
        }

        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holderPurchase: PurchaseOrderViewHolder, position: Int) {
        // The fields below are read null-safely and fall back to empty text or zero amounts.
        val item: PurchaseOrderGoods? = items[position]
        val v: View = holderPurchase.itemView
        v.tv_supplier.text = item?.supplierName
        v.tv_create_date.text = item?.createTime
        v.tv_goods_name.text = item?.goodsName
        // Status 1 shows the cancelled badge; return status "P" hides the badge
        if (item?.status == 1) {
            v.iv_return.setImageResource(R.mipmap.img_cancel)
            v.iv_return.visibility = View.VISIBLE
            // Rows are recycled, so each branch sets both the badge visibility and the refund text
            // colour, and no earlier row's look carries over.
            v.tv_refund_money.setTextColor(ColorCompat.getColor(
                v.context,
                R.color.grey_font_cccccc
            ))
        } else {
            if (item?.returnStatus == "P") {
                v.iv_return.visibility = View.INVISIBLE
                v.tv_refund_money.setTextColor(ColorCompat.getColor(
                    v.context,
                    R.color.black_font_333333
                ))
            } else {

                v.iv_return.setImageResource(R.mipmap.img_return)
                v.iv_return.visibility = View.VISIBLE
                v.tv_refund_money.setTextColor(
                    ColorCompat.getColor(
                        v.context,
                        R.color.black_font_333333
                    )
                )
            }
        }
        // A price of 12.5 becomes "￥12.50", and a missing price shows "￥0.00"; String.format uses
        // the default locale.
        v.tv_goods_price.text = "￥${String.format("%.2f", item?.goodsTransactionPrice ?: 0.0)}"
        v.tv_goods_num.text = "x ${item?.transQty ?: 0}"
        v.tv_refund_money.text = "￥${String.format("%.2f", item?.orderTransactionMoney ?: 0.0)}"
        val imageUrl = item?.imageUrl
        v.purchase_goods_image.setTag(R.id.purchase_goods_image, imageUrl)
        // A null or empty URL shows no_picture at once, which also replaces a recycled row's old
        // image; otherwise no_picture is the placeholder and error image.
        if (v.purchase_goods_image.getTag(R.id.purchase_goods_image) == imageUrl
            && !imageUrl.isNullOrEmpty()
        ) {
            ImageLoader.loadImage(
                v.purchase_goods_image,
                "https://api.example//img" + formatImagePath(imageUrl),
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        } else {
            v.purchase_goods_image.setImageResource(R.mipmap.no_picture)
        }

        // The listener is set again on each bind so a tap passes this position's item.
        v.root_layout.clickWithTrigger {
            onItemClick(item)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseOrderViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_orders_list, parent, false)
        return PurchaseOrderViewHolder(view)
    }

    // The holder keeps no fields, and views are reached through synthetic accessors on itemView.
    class PurchaseOrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
