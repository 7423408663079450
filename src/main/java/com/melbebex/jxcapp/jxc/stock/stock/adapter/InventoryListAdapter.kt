/*
 * Displays the goods of an inventory count as a scrolling list, with a nested list of SKU rows
 * inside each goods card. The outer adapter binds each goods item's name, article number, image
 * and delete/edit buttons. Button taps are passed back through the click callback with the row
 * position. For each goods item it builds a fresh SkuAdapter. That adapter puts a property-name
 * header row first, then one row per counted SKU, showing book stock and counted quantity with a
 * colored difference. Callers change the list only through setData, removeItem and refreshItem,
 * which send the matching RecyclerView notifications.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsSkuDetail
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import app.lib.core.util.image.ImageLoader2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_inventory_child_list.view.*
import kotlinx.android.synthetic.main.item_inventory_child_list_title.view.*
import kotlinx.android.synthetic.main.item_inventory_list.view.*
import kotlin.math.abs

/**
 * The adapter keeps and mutates the list it is given. clickListener receives the tapped item,
 * whether it was delete or edit, and the adapter position captured when the row was last bound.
 */
class InventoryListAdapter(private val context: Context, private var inventoryList: MutableList<InventoryGoodsBeanDetail> = mutableListOf(), private val clickListener: (InventoryGoodsBeanDetail?, InventoryClickType, Int) -> Unit) : RecyclerView.Adapter<InventoryListAdapter.InventoryViewHolder>() {
    /**
     * A single Gson instance that the inner SkuAdapter reuses to parse each SKU's propIds JSON
     * into PropidsItem lists.
     */
    private val gson = Gson()

    class InventoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    enum class InventoryClickType { DELETE, EDIT }
    override fun getItemCount(): Int {
        return inventoryList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: InventoryViewHolder, position: Int) {
        val item = inventoryList[position]
        holder.itemView.apply {
            goods_name_text.text = item?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + item?.articleNumber

            delete_image_btn.clickWithTrigger {
                clickListener(item, InventoryClickType.DELETE, position)
            }
            edit_image_btn.clickWithTrigger {
                clickListener(item, InventoryClickType.EDIT, position)
            }
            sku_recycler.layoutManager = LinearLayoutManager(context)
            // Only SKUs whose inventoryNum is non-null are handed to SkuAdapter. For example,
            // three SKUs with one uncounted give two SKU rows plus the header. A null detail list
            // clears the adapter so a recycled card shows no stale SKUs.
            item?.inventoryBillGoodsSkuDetailVO?.let {
                sku_recycler.adapter = SkuAdapter(context, ArrayList<InventoryGoodsSkuDetail>().apply {
                    it.forEach {skuItem->
                        if (skuItem?.inventoryNum!=null){
                            this.add(skuItem)
                        }

                    }
                })
            } ?: run {
                sku_recycler.adapter = null
            }
        }
        val url=item?.imageUrl
        holder.itemView.goods_pop_image.setTag(R.id.goods_pop_image,url)
        if(holder.itemView.goods_pop_image.getTag(R.id.goods_pop_image) == url){
            // A null or empty image path falls back to the bundled no_picture image instead of
            // requesting a remote image.
            if(url == null || "" == url){
                //url为null时展示默认图片
                holder.itemView.goods_pop_image.setImageResource(R.mipmap.no_picture)
            } else {
                checkImageUrl(url)
                // The path is appended to a fixed host, and the query asks for a resize to fit
                // within 200 by 200. no_picture is used both as the placeholder and as the error
                // image.
                ImageLoader2.loadImage(holder.itemView.goods_pop_image,
                    "https://images.example$url?x-oss-process=image/resize,m_lfit,h_200,w_200",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            }
        }
        else{
            holder.itemView.goods_pop_image.setImageResource(R.mipmap.no_picture)
        }
    }

    /**
     * After the removal, the range change from position to the new item count rebinds every
     * following row. Those rows' click lambdas captured their old positions at bind time, so this
     * refreshes them.
     */
    fun removeItem(position: Int) {
        inventoryList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_inventory_list, parent, false)
        return InventoryViewHolder(view)
    }

    /**
     * With needClear false the data is appended to the current list rather than replacing it.
     * Either way the whole list is redrawn.
     */
    fun setData(data: ArrayList<InventoryGoodsBeanDetail>, needClear: Boolean = true) {
        if (needClear) {
            inventoryList.clear()
        }
        inventoryList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The row is found with indexOf, so the match relies on the bean's equals against an entry
     * already in the list.
     */
    fun refreshItem(data: InventoryGoodsBeanDetail?) {
        notifyItemChanged(inventoryList.indexOf(data))
    }

    /**
     * Declared inner so it can use the outer gson. Adapter row 0 is the header, and row n shows
     * skuList[n - 1].
     */
    inner class SkuAdapter(private val context: Context, private val skuList: List<InventoryGoodsSkuDetail?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // A non-empty list gets one extra leading row for the property title header
        override fun getItemCount(): Int {
            // An empty list gives zero rows, so no header is drawn on its own. Two SKUs give three
            // rows.
            return if (skuList.isNullOrEmpty()) {
                skuList.size
            } else {
                skuList.size + 1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ChildViewHolder) {
                // Shifted by one because the header occupies adapter row 0.
                val itemData = skuList[position - 1]
                var propValue = itemData?.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem?>>() {}.type) }
                holder.itemView.apply {
                    // Up to three property values fill the three text slots, and unused slots are
                    // hidden. Lists of other sizes, or a null list, leave the views as inflated.
                    when (propValue?.size) {
                        1 -> {
                            prop_name_1.text = propValue?.get(0)?.propvName
                            prop_name_2.visibility = View.GONE
                            prop_name_3.visibility = View.GONE
                        }
                        2 -> {
                            prop_name_1.text = propValue?.get(0)?.propvName
                            prop_name_2.text = propValue?.get(1)?.propvName
                            prop_name_3.visibility = View.GONE
                        }
                        3 -> {
                            prop_name_1.text = propValue?.get(0)?.propvName
                            prop_name_2.text = propValue?.get(1)?.propvName
                            prop_name_3.text = propValue?.get(2)?.propvName
                        }
                    }
                    // Book stock shows "0" when skuStock is null.
                    stock_num_text.text = itemData?.skuStock?.toString() ?: "0"

                    ((itemData?.inventoryNum?:0) - (itemData?.skuStock?:0)).let {
                        if (it > 0) {
                            SpannableString(((itemData?.inventoryNum ?: 0).toString() + "(↑$it)")).also {basicStr->
                                basicStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.red_font_DB3030)), basicStr.indexOf("(") + 1, basicStr.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                inventory_result_text.text = basicStr
                            }
                        } else if (it < 0) {
                            // A shortfall shows the absolute value after a down arrow, and it is
                            // colored green.
                            SpannableString(((itemData?.inventoryNum?:0).toString() + "(↓${abs(it)})")).also {basicStr->
                                basicStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.green_font_32AC3D)), basicStr.indexOf("(") + 1, basicStr.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                inventory_result_text.text = basicStr

                            }
                        } else{
                            inventory_result_text.text = itemData?.inventoryNum?.toString()?:"0"

                        }
                    }

                }

            } else {
                // The header takes its column titles (propName rather than the value propvName)
                // from the first SKU. The same titles are assumed to apply to every row below.
                val itemData = skuList[0]
                var propName = itemData?.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem?>>() {}.type) }
                holder.itemView.apply {
                    when (propName?.size) {
                        1 -> {
                            title_name_1.text = propName?.get(0)?.propName
                            title_name_2.visibility = View.GONE
                            title_name_3.visibility = View.GONE
                        }
                        2 -> {
                            title_name_1.text = propName?.get(0)?.propName
                            title_name_2.text = propName?.get(1)?.propName
                            title_name_3.visibility = View.GONE
                        }
                        3 -> {
                            title_name_1.text = propName?.get(0)?.propName
                            title_name_2.text = propName?.get(1)?.propName
                            title_name_3.text = propName?.get(2)?.propName
                        }
                    }
                }
            }

        }

        /**
         * Type 0 marks the header at the top. Every other position is type 1, a SKU row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        /**
         * The view type chooses both the layout and the holder class. onBindViewHolder then uses
         * the holder class to tell the header from a SKU row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_inventory_child_list_title, parent, false)
                TitleViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.item_inventory_child_list, parent, false)
                ChildViewHolder(view)
            }
        }
    }

    /**
     * These holders are declared in the outer adapter but are created and bound only by
     * SkuAdapter.
     */
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
