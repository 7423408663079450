/*
 * Shows sales return orders in a RecyclerView, one row per order from the item_sales_order_list
 * layout. Each row is filled in onBindViewHolder from the order at that position, and every view
 * is looked up by id on each bind because the view holder keeps no references. setOrders replaces
 * or appends to the backing list and redraws all rows. A row tap passes its order, which may be
 * null, to the itemClick callback given at construction.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesReturnOrder
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import compat.ColorCompat
import app.glide.ImageLoader

class SalesReturnOrderListAdapter(
    private val context: Context,
    private var list: MutableList<SalesReturnOrder?> = mutableListOf(),
    private val itemClick: (SalesReturnOrder?) -> Unit
) :
    RecyclerView.Adapter<SalesReturnOrderListAdapter.SalesReturnOrderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesReturnOrderViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_sales_order_list, parent, false)
        return SalesReturnOrderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * With isRefresh true the new data replaces the old rows; with false it is appended. An empty
     * list with isRefresh true leaves the adapter empty.
     */
    fun setOrders(data: List<SalesReturnOrder>, isRefresh: Boolean) {
        if (isRefresh) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SalesReturnOrderViewHolder, position: Int) {
        val order = list[position]
        with(viewHolder.itemView) {
            // A null or empty nickName falls back to a fixed label instead of a blank name.
            findViewById<TextView>(R.id.tv_customer_name).text =
                if (order?.nickName.isNullOrEmpty()) "散客" else order?.nickName
            findViewById<TextView>(R.id.tv_order_time).text = order?.createTime
            findViewById<TextView>(R.id.tv_order_price).text =
                "￥" + String.format("%.2f", order?.orderTransactionMoney ?: 0.0)
            // Both branches set the tag's visibility and the price color, because a recycled row
            // keeps whatever an earlier order set.
            if (order?.status == 1) {
                findViewById<ImageView>(R.id.iv_tag).setImageResource(R.mipmap.img_cancel)
                findViewById<TextView>(R.id.tv_order_price).setTextColor(
                    ColorCompat.getColor(context, R.color.grey_font_cccccc)
                )
                findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                findViewById<TextView>(R.id.tv_order_price).setTextColor(
                    ColorCompat.getColor(context, R.color.black_font_333333)
                )
            }
            findViewById<TextView>(R.id.tv_goods_name).text = order?.goodsName
            // For price 12.5 and transQty 3 this builds "￥12.50  x3"; null values give "￥0.00
            // x0".
            val value =
                "￥${String.format(
                    "%.2f",
                    order?.goodsTransactionPrice ?: 0.0
                )}  x${order?.transQty ?: 0}"
            // The formatted price contains no "x", so the first "x" marks the quantity. For
            // "￥12.50  x3" the span covers indices 8 to 10, which colors only "x3".
            findViewById<TextView>(R.id.tv_num_price).text = SpannableString(value).apply {
                setSpan(
                    ForegroundColorSpan(
                        ColorCompat.getColor(
                            context,
                            R.color.blue_font_448ABF
                        )
                    ),
                    value.indexOf("x"),
                    value.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val foodImgUrl = order?.imageUrl
            with(findViewById<ImageView>(R.id.goods_image)) {
                setTag(R.id.goods_image, foodImgUrl)
                // A null or empty imageUrl shows no_picture. Otherwise the image path is appended
                // to the fixed host prefix, and no_picture is used as both placeholder and error
                // image.
                if (getTag(R.id.goods_image) == foodImgUrl && !foodImgUrl.isNullOrEmpty()) {
                    ImageLoader.load(
                        this,
                        "https://api.store.example//img" + foodImgUrl.toImagePath(),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                } else {
                    setImageResource(R.mipmap.no_picture)
                }
            }
            // The listener is set again on each bind so that a recycled row reports its current
            // order.
            findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
                itemClick(order)
            }
        }
    }

    class SalesReturnOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
