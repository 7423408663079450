/*
 * Shows purchase order goods in a RecyclerView, one row per entry. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder fills it from the list entry at that position and sends row
 * taps to itemClick. getItemCount and onBindViewHolder both read the list held by the adapter,
 * which updateData replaces or extends before it redraws every row.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderGoods
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import imageloader.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_orders_list.view.*

class PurchaseOrderAdapter(
        private val context: Context,
        private var list: MutableList<PurchaseOrderGoods> = ArrayList(),
        private val itemClick: (PurchaseOrderGoods) -> Unit
)
    : RecyclerView.Adapter<PurchaseOrderAdapter.PurchaseOrderViewHolder>() {


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PurchaseOrderViewHolder, position: Int) {
        val goods: PurchaseOrderGoods = list[position]

        viewHolder.itemView.apply {
            supplier_name.text = goods?.supplierName
            supplier_date_text.text = goods?.createTime
            goods_name_text.text = goods?.goodsName
            // A status of 1 wins over the return status, so the row shows the cancel badge and a
            // grey total. Otherwise a returnStatus of "P" hides the badge, and INVISIBLE keeps its
            // space. Any other value shows the return badge.
            if (goods?.status == 1) {
                status_image.setImageResource(R.mipmap.img_cancel)
                status_image.visibility = View.VISIBLE
                total_money_text.setTextColor(ContextCompat.getColor(context, R.color.grey_font_cccccc))
            } else if (goods?.returnStatus == "P") {
                status_image.visibility = View.INVISIBLE
                total_money_text.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            } else {
                status_image.setImageResource(R.mipmap.img_return)
                status_image.visibility = View.VISIBLE
                total_money_text.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }
            // A null price falls back to 0.0, so the row shows ￥0.00 rather than failing to
            // format.
            cost_price_text.text = "￥" + String.format("%.2f", goods?.goodsTransactionPrice
                    ?: 0.0)
            // A null quantity shows as "x 0".
            num_text.text = "x " + (goods?.transQty ?: 0)
            total_money_text.text = "￥" + String.format("%.2f", goods?.orderTransactionMoney
                    ?: 0.0)
            //商品图片
            val imgUrl = goods?.imageUrl
            purchase_goods_image.setTag(R.id.purchase_goods_image, imgUrl)
            if (purchase_goods_image.getTag(R.id.purchase_goods_image) == imgUrl) {
                // A null or empty path shows the placeholder directly. Otherwise the path is
                // appended to a fixed base, and no_picture serves as both the loading and the
                // error image.
                if (imgUrl != null && imgUrl.isNotEmpty()) {
                    imgUrl.checkImageUrl()
                    ImageLoader.load(this.purchase_goods_image, "https://api.shop.example//img$imgUrl", R.mipmap.no_picture, R.mipmap.no_picture)
                } else {
                    purchase_goods_image.setImageResource(R.mipmap.no_picture)
                }
            } else {
                purchase_goods_image.setImageResource(R.mipmap.no_picture)
            }
            // The listener is set again on every bind, so a recycled row reports the goods it
            // shows now.
            viewHolder.itemView.root_layout.clickWithTrigger {
                itemClick.invoke(goods)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseOrderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_orders_list, parent, //附加到的父布局
                false //是否附加
        )

        return PurchaseOrderViewHolder(view)
    }

    // When isRefresh is true the contents are replaced. When it is false the new page is appended,
    // so 20 rows plus a page of 20 gives 40.
    fun updateData(data: MutableList<PurchaseOrderGoods>, isRefresh: Boolean) {
        if (isRefresh) list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    // The holder has no fields, and rows reach their views through synthetic properties on
    // itemView.
    class PurchaseOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
