/*
 * Shows purchase return orders as RecyclerView rows, one per list entry, null entries included.
 * Callers feed pages through updateOrders, which replaces or appends to the held list and then
 * redraws every row. onBindViewHolder reads the entry at the position and writes each row view,
 * resetting the state a recycled row may carry over, and sends taps to itemClick with that entry.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrder
import com.melbebex.android.jxc.common.toImagePath
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_purchase_return_order_list.view.*

class PurchaseReturnOrderListAdapter(
    val context: Context,
    var list: MutableList<PurchaseReturnOrder?> = mutableListOf(),
    val itemClick: (PurchaseReturnOrder?) -> Unit
) :
    RecyclerView.Adapter<PurchaseReturnOrderListAdapter.PurchaseReturnOrderViewHolder>() {
    private val IMAGE_URL = "https://api.shop.example//img"

    // Passing clear=true replaces the rows with data, and false appends it for paging. In both
    // cases notifyDataSetChanged redraws all rows.
    fun updateOrders(data: List<PurchaseReturnOrder?>, clear: Boolean){
        if (clear){
            list.clear()
        }
        list.addAll(data)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PurchaseReturnOrderViewHolder, position: Int) {
        val order = list[position]
        viewHolder.itemView.run {
            tv_purchase_return_order_list_supplier.text=order?.supplierName
            tv_purchase_return_order_list_date.text=order?.createTime
            goods_name.text=order?.goodsName
            // A status of exactly 1 shows the cancel mark and greys the amount. Any other value, a
            // null order included, hides the mark and restores the dark colour, which a reused row
            // needs.
            if(order?.status==1){
                iv_purchase_return_order_list_status.setImageResource(R.mipmap.img_cancel)
                iv_purchase_return_order_list_status.visibility=View.VISIBLE
                tv_purchase_return_order_list_amount.setTextColor(ContextCompat.getColor(context,R.color.grey_font_cccccc))
            }else {
                iv_purchase_return_order_list_status.visibility=View.GONE
                tv_purchase_return_order_list_amount.setTextColor(ContextCompat.getColor(context,R.color.black_font_333333))
            }
            // Null money falls back to 0.0, so 12.5 shows as ￥12.50 and null as ￥0.00, and a null
            // quantity shows as x0.
            tv_purchase_return_order_list_price.text="￥"+String.format("%.2f",order?.goodsTransactionPrice?:0.0)
            tv_purchase_return_order_list_num.text="x"+(order?.transQty?:0)
            tv_purchase_return_order_list_amount.text="￥"+String.format("%.2f",order?.orderTransactionMoney?:0.0)
            val imageUrl=order?.imageUrl
            
            // The image is loaded from the server only for a non-empty imageUrl, with the
            // placeholder used while loading and on error. Otherwise the placeholder is set
            // directly, so a recycled row drops its old picture.
            purchase_goods_image.setTag(R.id.purchase_goods_image,imageUrl)
            if (purchase_goods_image.getTag(R.id.purchase_goods_image) == imageUrl && !imageUrl.isNullOrEmpty()){
                ImageLoader.load(
                    purchase_goods_image,
                    IMAGE_URL+imageUrl.toImagePath(),
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            }else{
                purchase_goods_image.setImageResource(R.mipmap.no_picture)
            }
            // The listener is set again on each bind so it captures this row's order and not one
            // from an earlier use of the view.
            root_layout.clickWithTrigger {
                itemClick(order)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseReturnOrderViewHolder {
        return PurchaseReturnOrderViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_return_order_list,
                parent,
                false
            )
        )
    }

    class PurchaseReturnOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
