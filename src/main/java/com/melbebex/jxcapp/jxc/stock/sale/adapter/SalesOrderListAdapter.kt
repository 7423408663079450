/*
 * Shows sales orders in a RecyclerView, one row per SalesOrder, with name, date, money, goods
 * name, image, a status badge and a price-times-quantity line. onBindViewHolder derives every view
 * from the order at that position and sends row taps to itemClick. refreshData replaces or extends
 * the shared list and then rebinds all rows.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrder
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import common.base.lib.util.image.ImageLoader2
import kotlinx.android.synthetic.main.item_sales_order_list.view.*

class SalesOrderListAdapter constructor(
        val context: Context,
        var list: MutableList<SalesOrder> = mutableListOf(),
        val itemClick: (SalesOrder) -> Unit) : RecyclerView.Adapter<SalesOrderListAdapter.SalesOrderViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SalesOrderViewHolder, position: Int) {
        val userInfo = list[position]
        viewHolder.itemView.apply {
            // An order with a null or empty nickName shows a fixed placeholder label instead of a
            // blank name.
            if (userInfo?.nickName.isNullOrEmpty()) {
                name_text.text = "散客"
            } else {
                name_text.text = userInfo?.nickName
            }
            date_text.text = userInfo?.createTime
            // A null money value is shown as 0.00, so 12.5 shows as ￥12.50.
            money_text.text = "￥" + "%.2f".format(userInfo?.orderTransactionMoney ?: 0.0)
            goods_name_text.text = userInfo?.goodsName
            // Status 1 wins over returnStatus and shows the cancel image with grey money. Any
            // other status shows the return image only for returnStatus "R" and hides the badge
            // otherwise. Every branch sets the money colour, because a recycled row keeps the
            // colour left by its previous order.
            when (userInfo?.status) {
                1 -> {
                    status_image.setImageResource(R.mipmap.img_cancel)
                    money_text.setTextColor(ContextCompat.getColor(context, R.color.grey_font_cccccc))
                    status_image.visibility = View.VISIBLE
                }
                else -> {
                    when (userInfo?.returnStatus) {
                        "R" -> {
                            status_image.visibility = View.VISIBLE
                            status_image.setImageResource(R.mipmap.img_return)
                            money_text.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
                        }
                        else -> {
                            status_image.visibility = View.GONE
                            money_text.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
                        }
                    }
                }
            }

            "￥${"%.2f".format(userInfo?.goodsTransactionPrice ?: 0.0)}  x${userInfo?.transQty ?: 0}".apply priceText@{
                SpannableString(this).apply {
                    // The span starts at the first "x", which is the quantity marker, so in "￥3.00
                    // x2" only "x2" is coloured.
                    val startIndex = this@priceText.indexOf("x")
                    val endIndex = this@priceText.length
                    setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_font_448ABF)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    price_x_num.text = this
                }
            }
            // The URL is set as a tag and checked before loading. The image loads only when the
            // tag matches this order's non-empty URL, and otherwise the placeholder picture is
            // shown.
            goods_image.setTag(R.id.goods_image, userInfo?.imageUrl)
            userInfo?.imageUrl.let {
                if (goods_image.getTag(R.id.goods_image) == it && !it.isNullOrEmpty()) {
                    it.checkImageUrl()
                    ImageLoader2.load(goods_image, "https://api.shop.example//img" + it, R.mipmap.no_picture, R.mipmap.no_picture)
                } else {
                    goods_image.setImageResource(R.mipmap.no_picture)
                }
            }
            root_layout.clickWithTrigger { itemClick(userInfo) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesOrderViewHolder {
        return SalesOrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_order_list,
                parent,
                false))
    }

    class SalesOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // With isRefresh true the list is cleared first, so data replaces the rows. With false, data
    // is appended after the existing rows.
    fun refreshData(data: MutableList<SalesOrder>, isRefresh: Boolean) {
        if (isRefresh) {
            this.list.clear()
        }
        this.list.addAll(data)
        notifyDataSetChanged()
    }
}
