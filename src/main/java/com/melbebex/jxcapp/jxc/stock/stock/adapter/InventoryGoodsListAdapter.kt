/*
 * Shows inventory goods in a RecyclerView, binding each InventoryGoodsListBean's name, article
 * number, stock quantity, last inventory time and counted quantity into an inflated row, and
 * passing row taps to itemClick. setData appends to or replaces listInventory, updateSelectedNum
 * writes a summed SKU count into the first row with a matching goodsId, and removeGoods drops rows
 * by goodsId. Each of these changes listInventory and then notifies the adapter so the affected
 * rows rebind. listInventory is a public var, so code that changes it directly must also notify
 * the adapter.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.lib.common.utils.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsListBean
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_stock_inventory_goods_list.view.*

class InventoryGoodsListAdapter(
    private val context: Context,
    var listInventory: MutableList<InventoryGoodsListBean?> = mutableListOf(),
    private val itemClick: (InventoryGoodsListBean?) -> Unit
) : RecyclerView.Adapter<InventoryGoodsListAdapter.InventoryGoodsViewHolder>() {
    override fun getItemCount(): Int = listInventory.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: InventoryGoodsViewHolder, position: Int) {
        // bean may be null, so every field below falls back to default text or the placeholder
        // image.
        val bean = listInventory[position]
        viewHolder.itemView.apply {
            goods_name_text.text = bean?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + bean?.articleNumber
            stock_num_text.text = (bean?.stockQty ?: 0).toString()
            inventory_date_text.text = "最近盘点时间：${bean?.inventoryTime ?: "暂无"}"
            // selectedNum stays null until updateSelectedNum sets it, so goods not yet counted
            // show the pending text instead of a number.
            inventory_num_text.text = (bean?.selectedNum ?: "待盘点").toString()
            // The listener is replaced on every bind, so a recycled row always reports the bean at
            // its current position.
            clickWithTrigger {
                itemClick(bean)
            }
            //加载图片
            val url = bean?.imageUrl
            select_goods_image.setTag(R.id.select_goods_image, url)
            // Only a non-empty url loads a remote image, resized by the query string to fit
            // 200x200. A null or empty url goes to the placeholder.
            if (select_goods_image.getTag(R.id.select_goods_image) == url && !url.isNullOrEmpty()) {
                url.checkImageUrl()
                ImageLoader2.loadImage(
                    select_goods_image,
                    "https://oss-images.example$url?x-oss-process=image/resize,m_lfit,h_200,w_200",
                    R.mipmap.no_picture, R.mipmap.no_picture
                )
            } else {
                // Setting the placeholder explicitly clears any image left from an earlier bind of
                // this recycled view.
                select_goods_image.setImageResource(R.mipmap.no_picture)
            }
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): InventoryGoodsViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_stock_inventory_goods_list, p0, false)
        return InventoryGoodsViewHolder(itemView)
    }

    class InventoryGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 刷新数据
     */
    fun setData(data: MutableList<InventoryGoodsListBean?>, clear: Boolean) {
        /**
         * When clear is false, data is appended after the existing rows.
         */
        if (clear) {
            listInventory.clear()
        }
        listInventory.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 设置盘点选择的数量
     */
    fun updateSelectedNum(inventoryGoodsBeanDetail: InventoryGoodsBeanDetail?) {
        //先计算出该商品选的数量
        var num: Int = 0
        // A null detail or SKU list leaves num at 0, and a null inventoryNum counts as 0. For
        // example, SKUs with 2, null and 3 give 5.
        inventoryGoodsBeanDetail?.inventoryBillGoodsSkuDetailVO?.forEach { sku ->
            num += (sku?.inventoryNum ?: 0)
        }
        // A null detail compares null against every goodsId, so it would match rows whose goodsId
        // is null.
        val tempList = mutableListOf<InventoryGoodsListBean?>()
        listInventory.forEach { goods ->
            if (goods?.goodsId == inventoryGoodsBeanDetail?.goodsId) {
                tempList.add(goods)
            }
        }
        if (tempList.isNotEmpty()) {
            tempList[0]?.selectedNum = num
            //通知改变
            notifyItemChanged(listInventory.indexOf(tempList[0]))
        }
    }

    /**
     * 移除商品
     */
    fun removeGoods(data: MutableList<InventoryGoodsListBean?>) {
        // Every row sharing a goodsId in data is removed, duplicates included. An id not in the
        // list removes nothing.
        data.forEach { bean ->
            val pairList = mutableListOf<InventoryGoodsListBean?>()
            listInventory.forEach { _i ->
                if (bean?.goodsId == _i?.goodsId) {
                    pairList.add(_i)
                }
            }
            listInventory.removeAll(pairList)
        }
        // One full refresh follows all the removals.
        notifyDataSetChanged()
    }
}
