/*
 * Binds a list of purchase order details into rows. Each row shows a goods name, article number
 * and image, plus a nested list of that order's SKUs. onBindViewHolder fills the row's views,
 * loads the picture through ImageLoader and gives the inner RecyclerView a fresh SkuAdapter built
 * from the item's SKU list. SkuAdapter draws one title row first, labelled from the first SKU's
 * propIds JSON, then one row per SKU with property values, price and quantity. Every SkuAdapter
 * reaches the outer class's single Gson instance because it is an inner class.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.android.jxc.common.toImagePath
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The constructor's list is kept by reference and changed in place by replaceData, so a caller's
 * list passed here is cleared and refilled along with the adapter.
 */
class PurchaseOrderDetailAdapter(val context: Context, private var list: MutableList<PurchaseOrderDetail> = mutableListOf()) :  RecyclerView.Adapter<PurchaseOrderDetailAdapter.PurchaseOrderDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseOrderDetailViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_order_detail_list, parent, false)
        return PurchaseOrderDetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Made once per outer adapter and used by every nested SkuAdapter to parse propIds, rather
     * than created on each bind.
     */
    private val gson = Gson()


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PurchaseOrderDetailViewHolder, position: Int) {
        val item = list[position]

        with(viewHolder.itemView) {
            findViewById<TextView>(R.id.tv_item_purchase_order_detail_name).text =  item?.goodsName
            findViewById<TextView>(R.id.tv_item_purchase_order_detail_type).text =  context.getString(R.string.goods_num)+  item?.articleNumber
            val imgUrl  =  item?.imageUrl
            // The URL is stored as a tag keyed by the image view's own id; a null or empty URL
            // takes the else branch and shows the no_picture placeholder.
            findViewById<ImageView>(R.id.purchase_goods_image).setTag(R.id.purchase_goods_image, imgUrl)
            if (findViewById<ImageView>(R.id.purchase_goods_image).getTag(R.id.purchase_goods_image) == imgUrl && !imgUrl.isNullOrEmpty()) {
                // toImagePath converts the stored path before it is appended to the fixed prefix;
                // no_picture is passed as both the placeholder and the error image.
                ImageLoader.load(findViewById<ImageView>(R.id.purchase_goods_image), "https://api.example//img" + imgUrl.toImagePath(), R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                findViewById<ImageView>(R.id.purchase_goods_image).setImageResource(R.mipmap.no_picture)
            }
            // A new layout manager and a cleared adapter on every bind stop a recycled row from
            // still showing the previous item's SKUs when this item has none.
            findViewById<RecyclerView>(R.id.rv_item_purchase_order_detail).layoutManager = LinearLayoutManager(context )
            findViewById<RecyclerView>(R.id.rv_item_purchase_order_detail).adapter = null

            // An item without a SKU list leaves the nested list empty.
            item?.purchaseOrderViewGoodsSkuVO?.let {
                // A new SkuAdapter is built on each bind from a copy of the SKU list, so the
                // nested adapter does not hold the item's own list.
                val adapter =  SkuAdapter(context , it.toMutableList<PurchaseOrderDetailSku?>())
                findViewById<RecyclerView>(R.id.rv_item_purchase_order_detail).adapter = adapter
            }

        }

    }


    /**
     * Clears, then refills in place; data must not be this adapter's own list, or clear would
     * empty it before the copy and leave no rows.
     */
    fun replaceData(data: MutableList<PurchaseOrderDetail>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }


    class PurchaseOrderDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)



    /**
     * Position 0 is always the title row, and position n shows children[n - 1].
     */
    inner class  SkuAdapter(val context: Context, private val children: MutableList<PurchaseOrderDetailSku?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun getItemCount(): Int {
            // One extra slot is added for the title row, so 3 SKUs give 4 rows; an empty list
            // shows nothing, not even a title.
            return if (children.isEmpty())  children.size else   children .size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 is the title and type 1 a SKU row; onCreateViewHolder picks the layout from
            // this value.
            return if (position == 0) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType == 0) {
                val layoutView = LayoutInflater.from(context).inflate(R.layout.item_purchase_child_list_title, parent, false)
                holder = SkuTitleViewHolder(layoutView)
            } else {
                val layoutView = LayoutInflater.from(context).inflate(R.layout.item_purchase_child_list, parent, false)
                holder = SkuViewHolder(layoutView)
            }
            return holder
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is SkuViewHolder) {
                // detail_sku
                val item = children[position - 1]
                val text = item?.propIds ?: null

                // propIds holds a JSON array parsed into property items; a null SKU or null
                // propIds leaves propList null, and the when below then changes no property view.
                val propList: MutableList<PropidsItem?>? = if (item == null) null else {
                    if (text == null) null else {
                        gson.fromJson<MutableList<PropidsItem?>>(text, object: TypeToken<List<PropidsItem>>(){}.type)
                    }
                }

                viewHolder.itemView.apply {
                    // Up to three property columns are filled and the unused ones hidden. With 2
                    // properties, textView15 and textView16 get the value names and textView17 is
                    // gone. A size of 0, above 3 or null leaves these views as they are.
                    when (propList?.size) {
                        1 -> {
                            findViewById<TextView>(R.id.textView15).text = propList?.get(0)?.propvName
                            findViewById<TextView>(R.id.textView16).visibility = View.GONE
                            findViewById<TextView>(R.id.textView17).visibility = View.GONE
                        }
                        2 -> {
                            findViewById<TextView>(R.id.textView15).text = propList?.get(0)?.propvName
                            findViewById<TextView>(R.id.textView16).text = propList?.get(1)?.propvName
                            findViewById<TextView>(R.id.textView17).visibility = View.GONE
                        }
                        3 -> {
                            findViewById<TextView>(R.id.textView15).text = propList?.get(0)?.propvName
                            findViewById<TextView>(R.id.textView16).text = propList?.get(1)?.propvName
                            findViewById<TextView>(R.id.textView17).text = propList?.get(2)?.propvName
                        }
                        else -> {

                        }
                    }

                    // The price is formatted to two decimals in the default locale, so 12.5
                    // becomes ￥12.50 and a missing price shows ￥0.00.
                    findViewById<TextView>(R.id.textView18).text = "￥" + (String.format("%.2f", item?.goodsTransactionPrice ?: 0.0))
                    findViewById<TextView>(R.id.textView19).text = (item?.transQty ?: 0).toString()
                }
            } else {
                // detail_sku title
                val item = children[0]
                val text = item?.propIds ?: null

                val propList: MutableList<PropidsItem?>? = if (item == null) null else {
                    if (text == null) null else {
                        gson.fromJson<MutableList<PropidsItem?>>(text, object: TypeToken<List<PropidsItem>>() {}.type)
                    }
                }
                viewHolder.itemView.apply {
                    // Same 1-to-3 column rule as the SKU rows, but it shows property names instead
                    // of value names, so the headings sit above the matching values.
                    when (propList?.size) {
                        1 -> {
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop1).text = propList?.get(0)?.propName
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop2).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop3).visibility = View.GONE
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop1).text = propList?.get(0)?.propName
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop2).text = propList?.get(1)?.propName
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop3).visibility = View.GONE
                        }
                        3 -> {

                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop1).text = propList?.get(0)?.propName
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop2).text = propList?.get(1)?.propName
                            findViewById<TextView>(R.id.tv_item_purchase_child_detail_title_prop3).text = propList?.get(2)?.propName
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }


    /**
     * Neither holder caches views; each bind looks its views up again with findViewById.
     */
    class SkuTitleViewHolder(itemView: View)  : RecyclerView.ViewHolder(itemView)


    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
