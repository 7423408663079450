/*
 * Shows sales return orders in a RecyclerView, one row for each SalesReturnOrder in a mutable list
 * that the adapter holds. onCreateViewHolder inflates the row layout. onBindViewHolder fills a row
 * from list[position], styles it by the order's status and loads the goods picture. updateData
 * either replaces the list or appends to it, then redraws every row. List changes must go through
 * updateData so the view stays in step. A tap on a row passes the bound order to itemClick.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrder
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class SalesReturnOrderListAdapter(
    private val context: Context,
    private var list: MutableList<SalesReturnOrder> = mutableListOf(),
    private val itemClick: (SalesReturnOrder) -> Unit
) : RecyclerView.Adapter<SalesReturnOrderListAdapter.OrderViewHolder>() {
    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: OrderViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.run {
            // A fixed label stands in when nickName is null or empty.
            findViewById<TextView>(R.id.name_text).text = if (item.nickName.isNullOrEmpty()) "散客" else item.nickName
            findViewById<TextView>(R.id.date_text).text = item.createTime
            // A null amount shows as 0.00. For example, 12.5 becomes "￥12.50". The number is
            // formatted in the default locale.
            findViewById<TextView>(R.id.money_text).text = "￥${"%.2f".format(item.orderTransactionMoney ?: 0.0)}"
            // Status 1 gets the cancel image and grey amount text, while any other status hides
            // the image and uses dark text. Both branches set visibility and colour because rows
            // are recycled, so a reused row would otherwise keep the previous order's styling.
            if (item.status != 1) {
                with(findViewById<ImageView>(R.id.status_image)) {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.money_text).setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.black_font_333333))

            } else {
                with(findViewById<ImageView>(R.id.status_image)) {
                    setImageResource(R.mipmap.img_cancel)
                }

                findViewById<TextView>(R.id.money_text).setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.grey_font_cccccc))

                with(findViewById<ImageView>(R.id.status_image)) {
                    visibility = View.VISIBLE
                }
            }
            findViewById<TextView>(R.id.goods_name_text).text = item.goodsName

            // For example, a price of 8.0 and a quantity of 3 give "￥8.00  x3". A null price or
            // quantity shows as 0.
            val priceXNum = "￥" + "%.2f".format(item.goodsTransactionPrice ?: 0.0) + "  x" + (item.transQty ?: 0)
            val spannableString = SpannableString(priceXNum)
            // Only the text from the first "x" to the end, the quantity part, is coloured blue,
            // since the formatted price before it holds no "x".
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(viewHolder.itemView.context, R.color.blue_font_448ABF)), priceXNum.indexOf("x"), priceXNum.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.price_x_num).text = spannableString

            val image: ImageView = findViewById(R.id.goods_image)
            val imgurl = item.imageUrl
            with(image) {
                // The keyed tag guards against loading into a recycled view
                setTag(R.id.goods_image, item.imageUrl)
                // A null or empty URL shows the no_picture placeholder.
                if (imgurl.isNullOrEmpty() || getTag(R.id.goods_image) != imgurl) {
                    findViewById<ImageView>(R.id.goods_image).setImageResource(R.mipmap.no_picture)
                } else {
                    // imgurl is non-empty in this branch. The same placeholder shows while loading
                    // and on error.
                    checkImageUrl(imgurl!!)
                    ImageLoader2.load(this, "https://api.inventory.example//img" + imgurl, R.mipmap.no_picture, R.mipmap.no_picture)
                }
            }

            // The listener is set again on each bind, so it captures the order now bound to this
            // recycled row.
            findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
                itemClick.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder =
        OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_order_list, parent, false))

    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * With refresh true the list is cleared first, as for a reload. With false the data is
     * appended, as for a further page. Every row is then rebound.
     */
    fun updateData(data: List<SalesReturnOrder>, refresh: Boolean) {
        if (refresh) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

}
