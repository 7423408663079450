/*
 * Shows past stock-count records, one row per goods item with name, article number, spec text,
 * before/after quantity, the gain or loss, and a thumbnail. The row's label and colour come from
 * afterQty minus preQty. The amount is masked as *** unless the permission check for gain/loss
 * amounts passes. setData replaces the whole list in place and refreshes every row.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.InventoryHisDetail
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.common.getPermission
import com.melbebex.android.jxc.common.getBoolean
import compat.ColorCompat
import res.ViewIds
import app.glide.ImageLoader
import kotlin.math.abs

class InventoryHisAdapter(private val context: Context, var list: MutableList<InventoryHisDetail?> = mutableListOf()) : RecyclerView.Adapter<InventoryHisAdapter.InventoryHisViewHolder>() {

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryHisViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_inventory_his_detail_list, parent, false)
        return InventoryHisViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: InventoryHisViewHolder, position: Int) {
        val historyEntity = list[position]
        with(viewHolder.itemView) {
            findViewById<TextView>(ViewIds.goods_name_text).text = historyEntity?.goodsName
            findViewById<TextView>(ViewIds.goods_number_text).text = context.getString(R.string.goods_num) + "${historyEntity?.articleNumber}"
            findViewById<TextView>(ViewIds.goods_spec_text).text = historyEntity?.propString
            findViewById<TextView>(ViewIds.stock_num_text).text = "${historyEntity?.preQty ?: 0}/${historyEntity?.afterQty ?: 0}"
            val preQty = historyEntity?.preQty ?: 0
            val afterQty = historyEntity?.afterQty ?: 0
            // A positive difference is a gain and a negative one a loss; e.g. pre 10 and after 7
            // gives -3, shown as 3 in green under 盘亏.
            val inventoryNum = afterQty - preQty
            if (inventoryNum > 0) {
                // 盘盈
                findViewById<TextView>(ViewIds.inventory_label_text).text = "盘盈："
                findViewById<TextView>(ViewIds.inventory_value_text).setTextColor(ColorCompat.getColor(context, R.color.red_font_DB3030))
                // Money is formatted to two decimals, with a missing amount treated as 0.0; takeIf
                // swaps the whole text for *** when the permission check fails.
                findViewById<TextView>(ViewIds.inventory_value_text).text = "${abs(inventoryNum)}/￥${String.format("%.2f", (historyEntity?.goodsInventoryMoney
                    ?: 0.toDouble()))}".takeIf { getPermission("盘盈/亏金额").getBoolean() }
                    ?: "***"
            } else if (inventoryNum < 0) {
                // 盘亏
                findViewById<TextView>(ViewIds.inventory_label_text).text = "盘亏："
                findViewById<TextView>(ViewIds.inventory_value_text).setTextColor(ColorCompat.getColor(context, R.color.green_font_32AC3D))
                // abs is applied to the money as well, so a loss shows as a positive figure.
                findViewById<TextView>(ViewIds.inventory_value_text).text = "${abs(inventoryNum)}/￥${String.format("%.2f", abs(historyEntity?.goodsInventoryMoney
                    ?: 0.toDouble()))}".takeIf { getPermission("盘盈/亏金额").getBoolean() }
                    ?: "***"
            } else {
                // 正常
                findViewById<TextView>(ViewIds.inventory_label_text).text = ""
                findViewById<TextView>(ViewIds.inventory_value_text).setTextColor(ColorCompat.getColor(context, R.color.black_font_333333))
                findViewById<TextView>(ViewIds.inventory_value_text).text = "正常"
            }
            val imgPath = historyEntity?.imageUrl
            // The path is stored as a tag and compared right after, so the branch turns only on
            // whether the path is non-empty; a null or empty path shows the placeholder.
            findViewById<ImageView>(ViewIds.detail_goods_image).setTag(R.id.detail_goods_image, imgPath)
            if (findViewById<ImageView>(ViewIds.detail_goods_image).getTag(R.id.detail_goods_image) == imgPath && !imgPath.isNullOrEmpty()) {
                // The URL joins the fixed host, the formatted path and a resize query that fits
                // the image within 200 by 200.
                ImageLoader.loadImage(findViewById<ImageView>(ViewIds.detail_goods_image), "https://images.shop.example" + imgPath.formatImagePath() + "?x-oss-process=image/resize,m_lfit,h_200,w_200", R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                findViewById<ImageView>(ViewIds.detail_goods_image).setImageResource(R.mipmap.no_picture)
            }
        }
    }

    fun setData(data: List<InventoryHisDetail?>) {
        // Clears and refills the same list object, so a list passed to the constructor is emptied
        // and refilled too.
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    class InventoryHisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
