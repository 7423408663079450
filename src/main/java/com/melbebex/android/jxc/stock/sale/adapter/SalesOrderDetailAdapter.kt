/*
 * Shows the goods of a sales order in a list, where each goods row has a name, article number,
 * image and a nested list of its SKUs. The outer adapter binds a goods row and gives its inner
 * RecyclerView a new SkuAdapter built from that goods' SKU list. SkuAdapter puts a title row
 * first, whose column headers are the property names of the first SKU. After it comes one row per
 * SKU with property values, price and quantity. Each SKU's properties arrive as a JSON string in
 * propIds, which the shared Gson instance parses on every bind. replaceData swaps in new goods and
 * rebinds every row.
 */
package com.melbebex.android.jxc.stock.sale.adapter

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
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.android.jxc.common.formatImagePath
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The constructor list is the adapter's only backing store, and replaceData changes it in place.
 */
class SalesOrderDetailAdapter(private val context: Context, private var goodsList: MutableList<SalesOrderDetailGoodsList> = mutableListOf()): RecyclerView.Adapter<SalesOrderDetailAdapter.DetailViewHolder>() {

    /**
     * One Gson instance is shared by every SkuAdapter through the inner-class reference, so no
     * parser is created per bind.
     */
    private val gson = Gson()

    class DetailViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * ChildViewHolder holds one SKU data row and TitleViewHolder holds the header row; SkuAdapter
     * creates both.
     */
    class ChildViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: DetailViewHolder, position: Int) {
        val goods = goodsList[position]
        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.tv_goods_name).text = goods?.goodsName
            // The label string and the article number are joined; a null article number is
            // appended as the text "null".
            findViewById<TextView>(R.id.tv_goods_code).text = context.getString(R.string.goods_num).plus(goods?.articleNumber)
            val imageUrl = goods?.imageUrl
            // The image URL is stored as a view tag under the view's own id just before the check,
            // so the check below comes down to whether imageUrl is non-null and non-empty.
            findViewById<ImageView>(R.id.goods_image).setTag(R.id.goods_image, imageUrl)
            if (findViewById<ImageView>(R.id.goods_image).getTag(R.id.goods_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.goods_image).let {
                    // Glide-based loading uses no_picture as both the placeholder and the error
                    // image; the path is normalised by formatImagePath before it is appended.
                    ImageLoader.loadImage(it, "https://api.inventory.example//img${imageUrl.formatImagePath()}", R.mipmap.no_picture, R.mipmap.no_picture)
                }
            } else {
                // A reused row gets the placeholder here, so an image from an earlier goods item
                // is not left showing.
                findViewById<ImageView>(R.id.goods_image).setImageResource(R.mipmap.no_picture)
            }
            // A new layout manager and a new SkuAdapter are set on every bind, so the nested list
            // always reflects this goods item.
            findViewById<RecyclerView>(R.id.rv_item).layoutManager = LinearLayoutManager(context)
            // When the SKU list is null, the row's SKU list is emptied.
            goods?.purchaseOrderViewGoodsSkuVO?.let { skus ->
                findViewById<RecyclerView>(R.id.rv_item).adapter = SkuAdapter(context, skus)
            } ?: run {
                findViewById<RecyclerView>(R.id.rv_item).adapter = null
            }
        }
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sales_order_detail_list, parent, false)
        return DetailViewHolder(view)
    }

    /**
     * SkuAdapter is an inner class so it can use the outer gson and the outer view-holder classes;
     * position 0 is the header, and data rows map to skus[position - 1].
     */
    inner class SkuAdapter(private val context: Context, private val skus: List<SalesOrderDetailGoodsSku>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // One extra row for the title header when there are SKUs
            return if (skus.isEmpty()) {
                skus.size
            } else {
                skus.size + 1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 comes only from position 0, as getItemViewType returns, and inflates the
            // title layout.
            return if (viewType == 0) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_sales_order_sku_title, parent, false)
                TitleViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.item_sales_order_sku, parent, false)
                ChildViewHolder(view)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ChildViewHolder) {
                // The header takes position 0, so position 1 maps to skus[0]; for 3 SKUs,
                // positions 1–3 map to indices 0–2.
                val sku = skus[position - 1]
                val skuName = sku?.propIds?.let {
                    // The anonymous TypeToken subclass keeps the List<PropidsItem> element
                    // type, which Gson needs to build PropidsItem objects from the propIds JSON.
                    gson.fromJson<List<PropidsItem>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }
                viewHolder.itemView.apply {
                    // Only sizes 1 to 3 change the views; a null list (no propIds), an empty list
                    // or more than three properties leave the three property views as they were.
                    when (skuName?.size) {
                        1 -> {
                            findViewById<TextView>(R.id.tv_sku1).text = skuName?.get(0)?.propvName
                            findViewById<TextView>(R.id.tv_sku2).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_sku3).visibility = View.GONE
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_sku1).text = skuName?.get(0)?.propvName
                            findViewById<TextView>(R.id.tv_sku2).text = skuName?.get(1)?.propvName
                            findViewById<TextView>(R.id.tv_sku3).visibility = View.GONE
                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_sku1).text = skuName?.get(0)?.propvName
                            findViewById<TextView>(R.id.tv_sku2).text = skuName?.get(1)?.propvName
                            findViewById<TextView>(R.id.tv_sku3).text = skuName?.get(2)?.propvName
                        }
                    }
                    // The price is shown with two decimals in the default locale, so 12.5 becomes
                    // ￥12.50 and a null price becomes ￥0.00.
                    findViewById<TextView>(R.id.tv_price).text = "￥" + String.format("%.2f", sku?.goodsTransactionPrice ?: 0.0)
                    findViewById<TextView>(R.id.tv_num).text = "${sku?.transQty ?: 0}"
                }
            } else {
                // The header reads skus[0]; this is reachable only when skus is non-empty, because
                // an empty list gives zero rows and no header.
                val sku = skus[0]
                val skuName = sku?.propIds?.let {
                    gson.fromJson<List<PropidsItem>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }
                viewHolder.itemView.apply {
                    when (skuName?.size) {
                        1 -> {
                            // Header cells show propName (the property's name), while data rows
                            // show propvName (its value) in the same column order.
                            findViewById<TextView>(R.id.tv_sku_title1).text = skuName?.get(0)?.propName
                            findViewById<TextView>(R.id.tv_sku_title2).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_sku_title3).visibility = View.GONE
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_sku_title1).text = skuName?.get(0)?.propName
                            findViewById<TextView>(R.id.tv_sku_title2).text = skuName?.get(1)?.propName
                            findViewById<TextView>(R.id.tv_sku_title3).visibility = View.GONE
                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_sku_title1).text = skuName?.get(0)?.propName
                            findViewById<TextView>(R.id.tv_sku_title2).text = skuName?.get(1)?.propName
                            findViewById<TextView>(R.id.tv_sku_title3).text = skuName?.get(2)?.propName
                        }
                    }
                    // The price and quantity headers are fixed labels, unlike the property
                    // headers, which come from the data.
                    findViewById<TextView>(R.id.tv_price_title).text = "销售单价"
                    findViewById<TextView>(R.id.tv_num_title).text = "销售数量"
                }
            }
        }
    }

    /**
     * The list is cleared and refilled in place rather than replaced, and notifyDataSetChanged
     * then redraws every row, because no per-item change events are sent.
     */
    fun replaceData(data: List<SalesOrderDetailGoodsList>) {
        goodsList.clear()
        goodsList.addAll(data)
        notifyDataSetChanged()
    }

}
