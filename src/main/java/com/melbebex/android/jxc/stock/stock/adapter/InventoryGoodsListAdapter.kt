/*
 * Backs a RecyclerView of goods for a stock count, holding a mutable list of nullable goods beans
 * that the screen fills page by page through setData. Each bound row shows name, article number,
 * system stock, last count time and counted quantity, and a tap passes the row's bean to
 * itemClick. removeExisting drops rows whose goodsId matches incoming data, and updateSelectedNum
 * writes a summed count into the matching row and redraws only that row.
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
import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListBean
import com.melbebex.android.jxc.bean.stock.InventoryGoodsSkuDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import app.glide.ImageLoader

/**
 * Description : 商品列表
 */
class InventoryGoodsListAdapter(val context: Context,
                                private var listInventory: MutableList<InventoryGoodsListBean?> = mutableListOf(),
                                private val itemClick: (InventoryGoodsListBean?) -> Unit)
    : RecyclerView.Adapter<InventoryGoodsListAdapter.GoodsListViewHolder>() {

    /**
     * 刷新数据
     */
    fun setData(data: MutableList<InventoryGoodsListBean?>, isRefresh: Boolean) {
        // A refresh replaces the list, otherwise the new page is appended; either way every row is
        // redrawn.
        if (isRefresh)
            listInventory.clear()
        listInventory.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listInventory.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsListViewHolder, position: Int) {
        val bean = listInventory[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.goods_name).text = bean?.goodsName
        itemView.findViewById<TextView>(R.id.goods_number).text = itemView.context.getString(R.string.goods_num) + bean?.articleNumber
        // Missing stock shows as 0 rather than blank.
        itemView.findViewById<TextView>(R.id.goods_sys_num).text = (bean?.stockQty ?: 0).toString()
        itemView.findViewById<TextView>(R.id.inventory_time).text = "最近盘点时间：" + (bean?.inventoryTime ?: "暂无")
        // selectedNum stays null until updateSelectedNum sets it, so goods not yet counted show
        // the pending label instead of a number.
        itemView.findViewById<TextView>(R.id.inventory_num).text = (bean?.selectedNum ?: "待盘点").toString()
        // The handler is registered on every bind, so a recycled view always reports the bean at
        // its current position.
        itemView.clickWithTrigger {
            itemClick.invoke(bean)
        }

        val picUrl = bean?.imageUrl
        // The image path is stored as a tag keyed by the view id; a null or empty path shows the
        // no-picture drawable, otherwise the formatted path is loaded resized to fit 200 by 200,
        // with the no-picture drawable passed to the loader for both image slots.
        itemView.findViewById<ImageView>(R.id.select_goods_image).apply {
            setTag(R.id.select_goods_image, picUrl)
            if (getTag(R.id.select_goods_image) == picUrl && !picUrl.isNullOrEmpty()) {
                ImageLoader.loadImage(this, "https://images.example" + picUrl.formatImagePath() + "?x-oss-process=image/resize,m_lfit,h_200,w_200", R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                setImageResource(R.mipmap.no_picture)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): GoodsListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_stock_inventory_goods_list, viewGroup, false)
        return GoodsListViewHolder(view)
    }

    // 去除重复数据
    fun removeExisting(data: MutableList<InventoryGoodsListBean?>) {
        // Only removes; incoming items are not added here. Matches are collected first and removed
        // after the inner loop, since removing from listInventory while iterating it would throw.
        data.forEach { item ->
            val removeList = mutableListOf<InventoryGoodsListBean?>()
            listInventory.forEach { exit ->
                if (item?.goodsId == exit?.goodsId) {
                    removeList.add(exit)
                }
            }
            listInventory.removeAll(removeList)
        }
        // 通知过滤重复项后的列表

        notifyDataSetChanged()
    }

    //更新已点数量
    fun updateSelectedNum(bean: InventoryGoodsBeanDetail?) {
        // Sums inventoryNum over all SKU details, counting null as 0; details of 3, null and 2
        // give 5, and a null bean or detail list gives 0.
        var selectedNum = 0
        bean?.inventoryBillGoodsSkuDetailVO?.forEach { detailBean: InventoryGoodsSkuDetail? ->
            selectedNum += detailBean?.inventoryNum ?: 0
        }
        // Only the first row with the same goodsId is updated, and only its position is notified.
        val mData = listInventory.filter { it?.goodsId == bean?.goodsId }
        if (mData.isNotEmpty()) {
            mData[0]?.selectedNum = selectedNum
            notifyItemChanged(listInventory.indexOf(mData[0]))
        }
    }

    class GoodsListViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
