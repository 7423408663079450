/*
 * Shows the lines of a purchase return, one row per PurchaseOrderDetail with goods name, article
 * number, image and a nested list of the SKUs being returned. The outer adapter binds each detail
 * and gives its nested RecyclerView a new ChildSkuAdapter built from only the SKUs with a non-zero
 * return quantity. That child adapter puts a header row at position 0, labelled with the first
 * SKU's property names, then one row per SKU with its property values, the detail's return price
 * and the return quantity. Each row's delete and edit buttons hand the bound position to
 * caller-supplied callbacks, and the list changes through the data setter or removeItem.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.util.image.load.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.printLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The delete and edit lambdas run from each row's buttons and receive the position the row was
 * bound at. The list defaults to an empty mutable list.
 */
class PurchaseOrderReturnAdapter(
    private val context: Context,
    private val delete: (position: Int) -> Unit,
    private val edit: (position: Int, data: PurchaseOrderDetail) -> Unit,
    list: MutableList<PurchaseOrderDetail> = mutableListOf()
) : RecyclerView.Adapter<PurchaseOrderReturnAdapter.ItemViewHolder>() {

    /**
     * Assigning a new list replaces the backing list and redraws every row.
     */
    var data: MutableList<PurchaseOrderDetail> = list
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    /**
     * A single Gson instance, also used by the inner ChildSkuAdapter to parse each SKU's propIds.
     */
    private val gson: Gson = Gson()

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val value = data[position]
        val goodsNameText = viewHolder.itemView.findViewById<TextView>(R.id.goods_name_text)
        goodsNameText.text = value.goodsName
        val goodsNumText = viewHolder.itemView.findViewById<TextView>(R.id.goods_num_text)
        // The localized goods-number label is followed directly by the article number, for example
        // label plus "A1001".
        goodsNumText.text = viewHolder.itemView.context.getString(R.string.goods_num) + value.articleNumber

        val url: String? = value.imageUrl
        val goodsPopImage = viewHolder.itemView.findViewById<ImageView>(R.id.goods_pop_image)
        goodsPopImage.setTag(R.id.goods_pop_image, url)
        // A remote load happens only when the URL is non-empty; a null or empty URL shows the
        // no_picture placeholder.
        if (goodsPopImage.getTag(R.id.goods_pop_image) == url && !url.isNullOrEmpty()) {
            printLog(url)
            // The relative image path is appended to a fixed base address, and no_picture serves
            // as both placeholder and error image.
            ImageLoader.loadImage(goodsPopImage, "https://store.example//img$url", R.mipmap.no_picture, R.mipmap.no_picture)
        } else {
            goodsPopImage.setImageResource(R.mipmap.no_picture)
        }
        val skuRecycler = viewHolder.itemView.findViewById<RecyclerView>(R.id.sku_recycler)
        val manager = LinearLayoutManager(viewHolder.itemView.context)
        skuRecycler.layoutManager = manager
        // Clearing the adapter first stops a recycled row from showing the previous item's SKUs
        // when this detail has no SKU list.
        skuRecycler.adapter = null
        value.purchaseOrderViewGoodsSkuVO?.let { it ->
            val mData = mutableListOf<PurchaseOrderDetailSku>()
            for (sku in it) {
                // Null SKUs and SKUs whose returnNum is null or 0 are skipped, so the child list
                // holds only SKUs that are actually returned.
                if (sku?.returnNum != null && sku.returnNum != 0) {
                    mData.add(sku)
                }
            }
            val childAdapter = ChildSkuAdapter(viewHolder.itemView.context, mData, value)
            skuRecycler.adapter = childAdapter
        }

        val deleteImageBtn = viewHolder.itemView.findViewById<ImageButton>(R.id.delete_image_btn)
        deleteImageBtn.clickWithTrigger {
            // The position is captured at bind time, so it stays correct only until the row is
            // bound again.
            delete(position)
        }
        val editImageBtn = viewHolder.itemView.findViewById<ImageButton>(R.id.edit_image_btn)
        editImageBtn.clickWithTrigger {
            edit(position, value)
        }
    }

    /**
     * 删除元素
     * @param position
     */
    fun removeItem(position: Int) {
        // This changes the list in place and then tells the RecyclerView, so the removal animation
        // runs against data that is already updated.
        data.removeAt(position)
        /**删除动画 */
        notifyItemRemoved(position)
        // Rows from the removed position onward are rebound, so their delete and edit lambdas
        // capture their new positions.
        notifyItemRangeChanged(position, data.size)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_purchase_return_list, parent, false)
        return ItemViewHolder(itemView)
    }

    /**
     * ItemViewHolder serves the outer rows. TitleViewHolder and ChildViewHolder serve
     * ChildSkuAdapter's header and SKU rows, which onBindViewHolder tells apart with an is-check.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * An inner class, so it can use the outer adapter's gson.
     */
    inner class ChildSkuAdapter(private val context: Context, private val children: MutableList<PurchaseOrderDetailSku>, private val detail: PurchaseOrderDetail) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            // An empty list gives 0 rows and no header. Otherwise there is one header plus one row
            // per SKU, so 3 SKUs give 4 rows.
            return if (children.isEmpty()) children.size else children.size + 1
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ChildViewHolder) {
                // Position 0 is the header, so SKU rows are shifted by one: position 1 maps to
                // children[0] and position 3 to children[2].
                val child = children[position - 1]
                val listType = object : TypeToken<List<PropidsItem?>?>() {}.type
                //型号 规格 颜色
                val propValueVOList: MutableList<PropidsItem>? =
                    child?.propIds?.let {
                        // propIds is parsed into a list of PropidsItem, and each item supplies a
                        // property name and a value.
                        gson.fromJson<MutableList<PropidsItem>>(it, listType)
                    }
                val itemView = viewHolder.itemView
                // Only lists of 1, 2 or 3 properties are handled. A null list, an empty list or a
                // longer one leaves the three text views as they were.
                when (propValueVOList?.size) {
                    1 -> {
                        itemView.findViewById<TextView>(R.id.prop_name_1).text =
                            propValueVOList?.get(0)?.propvName
                        itemView.findViewById<TextView>(R.id.prop_name_2).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.prop_name_3).visibility = View.GONE
                    }
                    2 -> {
                        itemView.findViewById<TextView>(R.id.prop_name_1).text =
                            propValueVOList?.get(0)?.propvName
                        itemView.findViewById<TextView>(R.id.prop_name_2).text =
                            propValueVOList?.get(1)?.propvName
                        itemView.findViewById<TextView>(R.id.prop_name_3).visibility = View.GONE
                    }
                    3 -> {
                        itemView.findViewById<TextView>(R.id.prop_name_1).text =
                            propValueVOList?.get(0)?.propvName
                        itemView.findViewById<TextView>(R.id.prop_name_2).text =
                            propValueVOList?.get(1)?.propvName
                        itemView.findViewById<TextView>(R.id.prop_name_3).text =
                            propValueVOList?.get(2)?.propvName
                    }
                }
                //退货价
                itemView.findViewById<TextView>(R.id.return_price_text).text = "￥" + String.format("%.2f", detail.modifyPrice?:0.0)
                // Shows the SKU's return quantity. The filter in the outer adapter ensures it is
                // non-null and non-zero here.
                itemView.findViewById<TextView>(R.id.return_num_text).text = child?.returnNum.toString()
            } else {
                // The header row takes its column titles from the first SKU's property names
                // (propName), while SKU rows show values (propvName).
                val child = children[0]
                val listType = object : TypeToken<List<PropidsItem?>?>() {}.type
                //型号 规格 颜色
                val propValueVOList: MutableList<PropidsItem>? =
                    child?.propIds?.let {
                        gson.fromJson<MutableList<PropidsItem>>(it, listType)
                    }

                val itemView = viewHolder.itemView
                // Uses the same 1-to-3 property layout as the SKU rows, so the header columns line
                // up with the value columns.
                when (propValueVOList?.size) {
                    1 -> {
                        itemView.findViewById<TextView>(R.id.title_name_1).text =
                            propValueVOList?.get(0)?.propName
                        itemView.findViewById<TextView>(R.id.title_name_2).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.title_name_3).visibility = View.GONE
                    }
                    2 -> {
                        itemView.findViewById<TextView>(R.id.title_name_1).text =
                            propValueVOList?.get(0)?.propName
                        itemView.findViewById<TextView>(R.id.title_name_2).text =
                            propValueVOList?.get(1)?.propName
                        itemView.findViewById<TextView>(R.id.title_name_3).visibility = View.GONE
                    }
                    3 -> {
                        itemView.findViewById<TextView>(R.id.title_name_1).text =
                            propValueVOList?.get(0)?.propName
                        itemView.findViewById<TextView>(R.id.title_name_2).text =
                            propValueVOList?.get(1)?.propName
                        itemView.findViewById<TextView>(R.id.title_name_3).text =
                            propValueVOList?.get(2)?.propName
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // View type 0 inflates the header layout, and any other type inflates the SKU row
            // layout.
            return if (viewType == 0) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_purchase_return_child_list_title, parent, false)
                TitleViewHolder(itemView)
            } else {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_purchase_return_child_list, parent, false)
                ChildViewHolder(itemView)
            }
        }

        /**
         * Only the first position is the header, and every later position is a SKU row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }
    }
}
