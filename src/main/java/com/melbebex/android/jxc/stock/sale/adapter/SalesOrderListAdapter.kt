/*
 * Shows sales orders as rows of a RecyclerView, one inflated item_sales_order_list row per order.
 * The owner pushes orders in through refreshData, which appends to or replaces the backing list
 * and then redraws. onBindViewHolder fills each row from the order at its position: customer name,
 * time, amount, status badge, amount colour, the price-and-quantity line and the product picture.
 * Tapping a row hands that order to the itemClick callback given at construction.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesOrder
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.imagePath
import app.glide.ImageLoader

/**
 * The list is kept by reference and changed in place by refreshData, so a list passed in here is
 * mutated as well.
 */
class SalesOrderListAdapter(
    private val context: Context,
    private var list: MutableList<SalesOrder> = mutableListOf(),
    private val itemClick: (SalesOrder) -> Unit
) : RecyclerView.Adapter<SalesOrderListAdapter.SalesOrderViewHolder>() {

    class SalesOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 刷新数据
     */
    fun refreshData(data: List<SalesOrder>, clear: Boolean) {
        if (clear) {
            list.clear()
        }
        list.addAll(data)
        /**
         * Every row is redrawn, since no range of changes is tracked.
         */
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SalesOrderViewHolder, position: Int) {
        val order = list[position]
        val itemView = viewHolder.itemView
        //昵称
        if (order?.nickName.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.cus_name_tv).text = "散客"
        } else {
            itemView.findViewById<TextView>(R.id.cus_name_tv).text = order?.nickName
        }
        //创建时间
        itemView.findViewById<TextView>(R.id.create_time_tv).text = order?.createTime
        //单据金额
        itemView.findViewById<TextView>(R.id.order_amount_tv).text = "￥" + String.format(
            "%.2f",
            order?.orderTransactionMoney ?: 0.0
        )

        itemView.findViewById<TextView>(R.id.order_name_tv).text = order?.goodsName
        // Status 1 shows the img_cancel badge and greys the amount. Any other or missing status
        // shows the img_return badge only when returnStatus is "R", and hides the badge otherwise.
        // Every branch sets both the badge and the colour because a recycled row still holds the
        // previous order's values.
        val orderStatus = order?.status
        if (orderStatus == null || orderStatus != 1) {
            if (order?.returnStatus == "R") {
                itemView.findViewById<ImageView>(R.id.sales_v_status).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.sales_v_status)
                    .setImageResource(R.mipmap.img_return)
                itemView.findViewById<TextView>(R.id.order_amount_tv)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.black_font_333333
                        )
                    )
            } else {
                itemView.findViewById<ImageView>(R.id.sales_v_status).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.order_amount_tv)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.black_font_333333
                        )
                    )
            }
        } else {
            itemView.findViewById<ImageView>(R.id.sales_v_status)
                .setImageResource(R.mipmap.img_cancel)
            itemView.findViewById<TextView>(R.id.order_amount_tv)
                .setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.grey_font_cccccc
                    )
                )
            itemView.findViewById<ImageView>(R.id.sales_v_status).visibility = View.VISIBLE
        }

        //产品单价 x数量
        val str = "￥${
        String.format(
            "%.2f",
            order?.goodsTransactionPrice ?: 0.0
        )
        }  x${order?.transQty ?: 0}"
        // The span starts at the first "x", which is where the quantity begins because the
        // formatted price has no "x". For price 12.5 and quantity 3 the text is "￥12.50  x3", and
        // only "x3" turns blue.
        val spannableString = SpannableString(str)
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.blue_font_448ABF
                )
            ), str.indexOf("x"), str.length, SPAN_EXCLUSIVE_EXCLUSIVE
        )
        itemView.findViewById<TextView>(R.id.goods_number_price_tv).text = spannableString
        //产品图片
        val image = order?.imageUrl
        val goodsIv = itemView.findViewById<ImageView>(R.id.goods_image)
        goodsIv.setTag(R.id.goods_image, image)
        if (goodsIv.getTag(R.id.goods_image) == image && !image.isNullOrEmpty()) {
            // The path from imagePath is appended to a fixed host, and no_picture is passed as
            // both fallback images.
            ImageLoader.load(
                itemView.findViewById<ImageView>(R.id.goods_image),
                "https://api.shop.example//img${imagePath(
                    image!!
                )}",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        } else {
            // Orders with no image URL get the no_picture image, which replaces any picture left
            // over from a recycled row.
            itemView.findViewById<ImageView>(R.id.goods_image)
                .setImageResource(R.mipmap.no_picture)
        }

        // The listener is set again on every bind, so a tap reports the order most recently bound
        // to this row rather than an earlier one.
        itemView.findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
            itemClick.invoke(order)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesOrderViewHolder {
        // attachToRoot is false so that the RecyclerView adds the view itself, while the parent
        // still supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_sales_order_list, parent, false)
        return SalesOrderViewHolder(view)
    }
}
