/*
 * Lists past purchases of goods as rows, each with a name, a purchase time and a thumbnail. The
 * adapter owns a mutable list. updateData either replaces that list or appends to it, then redraws
 * every row. onBindViewHolder reads the row's child views directly from itemView, so the holder
 * stores nothing.
 */
package com.melbebex.android.jxc.supplier.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.PurchaseSkuItem
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_supplier_purchase_history.view.*

class PurchaseHistoryAdapter(
    private val context: Context,
    private val dataList: MutableList<PurchaseSkuItem> = mutableListOf(),
) : RecyclerView.Adapter<PurchaseHistoryAdapter.PurchaseHistoryViewHolder>() {

    // When clear is true the contents are replaced; when it is false the new items go after the
    // existing rows. Either way the whole list is redrawn.
    fun updateData(data: List<PurchaseSkuItem>, clear: Boolean) {
        if (clear) {
            dataList.clear()
        }
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PurchaseHistoryViewHolder, position: Int) {
        val item = dataList[position]

        holder.itemView.run {
            goodsName.text = item.goodsName
            orderTime.text = "购买时间: ${item.orderTime}"
            // The URL joins a fixed host prefix, the item's relative image path and a resize query
            // that fits the image within 200×200. The no_picture resource is passed for both
            // fallback images.
            ImageLoader.loadImage(
                item_supplier_purchase_history_img,
                "https://files.example" + item.goodsImageUrl + "?x-oss-process=image/resize,m_lfit,h_200,w_200",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseHistoryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent only
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_supplier_purchase_history, parent, false)
        return PurchaseHistoryViewHolder(view)
    }

    inner class PurchaseHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
