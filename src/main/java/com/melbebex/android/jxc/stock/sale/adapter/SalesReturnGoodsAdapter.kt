/*
 * Shows the goods of a sales return order in a RecyclerView: each goods row carries a name, an
 * article number, a cover image and a nested list of its SKUs. The outer adapter binds
 * SalesReturnOrderGoods items from goodsList, which replaceData swaps out and refreshes. For each
 * row it builds a new SkuAdapter over that goods' purchaseOrderViewGoodsSkuVO. The inner adapter
 * puts a heading row at position 0 and one row per SKU after it. Each row parses a SKU's propIds
 * JSON, using the shared Gson, into up to three property columns, plus a return price and a
 * quantity.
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
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderGoods
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderGoodsSku
import com.melbebex.android.jxc.common.imagePath
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 退货单关联商品
 */
class SalesReturnGoodsAdapter(
        private val context: Context, private var goodsList: MutableList<SalesReturnOrderGoods?> = arrayListOf()
) : RecyclerView.Adapter<SalesReturnGoodsAdapter.GoodsViewHolder>() {

    /**
     * One parser is shared by every SkuAdapter row bind, both heading and SKU rows, so no new Gson
     * is made per row.
     */
    private val gson = Gson()

    /**
     * All goods rows use a single layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GoodsViewHolder =
            GoodsViewHolder(
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_sales_order_detail_list, viewGroup, false)
            )

    /**
     * Counts null entries too; onBindViewHolder then shows a row with empty or placeholder content
     * for them.
     */
    override fun getItemCount(): Int = goodsList.size

    /**
     * Text is built by string concatenation, hence the suppressed lint check.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        with(viewHolder.itemView) {
            // The element may be null, so each field is read through this?; a null goodsName
            // leaves the name view empty.
            goodsList[position].run {
                findViewById<TextView>(R.id.goodsNameTextView).text = this?.goodsName
                findViewById<TextView>(R.id.goodsSNumVTextView).text = "${context.getString(R.string.goods_num)}${this?.articleNumber}"
            }

            //商品主图
            val coverUrl: String? = goodsList[position]?.imageUrl

            // The cover URL is stored as a view tag under R.id.goods_image on the recycled
            // ImageView before it is compared and loaded.
            findViewById<ImageView>(R.id.goodsCoverImageView).setTag(R.id.goods_image, coverUrl)

            // An image load starts only when the URL is non-empty; a null or empty URL falls
            // through to the placeholder.
            if (findViewById<ImageView>(R.id.goodsCoverImageView).getTag(R.id.goods_image) == coverUrl && !coverUrl.isNullOrEmpty()) {
                // The remote path is the fixed prefix joined with imagePath(coverUrl). The same
                // no_picture resource serves as both the loading and the error image.
                ImageLoader.display(findViewById<ImageView>(R.id.goodsCoverImageView), "https://api.shop.example//img" + imagePath(coverUrl), R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                // Recycled views must be reset here, or they would keep the previous row's cover.
                findViewById<ImageView>(R.id.goodsCoverImageView).setImageResource(R.mipmap.no_picture)
            }

            // A new LinearLayoutManager is attached on every bind, so each nested list lays out
            // vertically.
            findViewById<RecyclerView>(R.id.childRecyclerView).layoutManager = LinearLayoutManager(context)
            // A new SkuAdapter is made per bind. When the SKU list is null, the adapter is cleared
            // so a recycled row shows no SKUs from an earlier goods item.
            goodsList[position]?.purchaseOrderViewGoodsSkuVO?.let {
                findViewById<RecyclerView>(R.id.childRecyclerView).adapter = SkuAdapter(context, it)
            } ?: run {
                findViewById<RecyclerView>(R.id.childRecyclerView).adapter = null
            }
        }
    }

    /**
     * Declared inner so it can use the outer gson instance; it receives one goods' SKU list.
     */
    inner class SkuAdapter(private val context: Context, private val skus: List<SalesReturnOrderGoodsSku>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        //有数据时首行为标题行
        override fun getItemCount() = if (skus.isEmpty()) skus.size else skus.size + 1

        /**
         * The second argument is the view type from getItemViewType, despite its name. Type 0
         * inflates the heading layout, and any other type inflates a SKU row.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
            return when (position) {
                0 -> SkuTitleViewHolder(
                        LayoutInflater.from(context)
                                .inflate(R.layout.item_sales_return_sku_title, viewGroup, false)
                )
                else -> SkuViewHolder(
                        LayoutInflater.from(context)
                                .inflate(R.layout.item_sales_return_sku, viewGroup, false)
                )
            }
        }

        /**
         * Only position 0 is type 0, which is the heading row; every later position is type 1.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> 0
                else -> 1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The holder class picks the branch. SkuViewHolder comes only from view type 1, and
            // anything else is the heading.
            when (viewHolder) {
                is SkuViewHolder -> {
                    //sku属性
                    val skuData = skus[position - 1]?.propIds
                    val skuList = when {
                        // propIds is a JSON array string parsed into PropidsItem entries; each
                        // value name fills one spec column.
                        skuData != null -> gson.fromJson(skuData, object : TypeToken<List<PropidsItem?>?>() {}.type) as List<PropidsItem?>?
                        else -> null
                    }

                    with(viewHolder.itemView) {
                        // Only sizes 1 to 3 are handled. For a null list or any other size, the
                        // spec views are left as they were.
                        when (skuList?.size) {
                            1 -> {
                                findViewById<TextView>(R.id.skuSpecOneTextView).text = skuList?.get(0)?.propvName
                                findViewById<TextView>(R.id.skuSpecTwoTextView).visibility = View.GONE
                                findViewById<TextView>(R.id.skuSpecThreeTextView).visibility = View.GONE
                            }
                            2 -> {
                                findViewById<TextView>(R.id.skuSpecOneTextView).text = skuList?.get(0)?.propvName
                                findViewById<TextView>(R.id.skuSpecTwoTextView).text = skuList?.get(1)?.propvName
                                findViewById<TextView>(R.id.skuSpecThreeTextView).visibility = View.GONE
                            }
                            3 -> {
                                findViewById<TextView>(R.id.skuSpecOneTextView).text = skuList?.get(0)?.propvName
                                findViewById<TextView>(R.id.skuSpecTwoTextView).text = skuList?.get(1)?.propvName
                                findViewById<TextView>(R.id.skuSpecThreeTextView).text = skuList?.get(2)?.propvName
                            }
                        }
                        // The price is formatted to two decimals with the default locale, so 12.5
                        // shows as ￥12.50. A null price or SKU shows ￥0.00.
                        findViewById<TextView>(R.id.skuPriceTextView).text = "￥" + String.format("%.2f", skus[position - 1]?.goodsTransactionPrice
                                ?: 0.0)
                        // A null quantity or SKU shows 0.
                        findViewById<TextView>(R.id.skuNumTextView).text = "${skus[position - 1]?.transQty ?: 0}"
                    }
                }
                else -> {
                    // Column headings come from the first SKU's propIds, using propName rather
                    // than propvName. This branch is reached only when skus is non-empty, since
                    // getItemCount is 0 otherwise.
                    val titleData = skus[0]?.propIds
                    val titleList = when {
                        titleData != null -> gson.fromJson(titleData, object : TypeToken<List<PropidsItem?>?>() {}.type) as List<PropidsItem?>?
                        else -> null
                    }

                    with(viewHolder.itemView) {
                        when (titleList?.size) {
                            1 -> {
                                findViewById<TextView>(R.id.skuSpecOneTitleTextView).text = titleList?.get(0)?.propName
                                findViewById<TextView>(R.id.skuSpecTwoTitleTextView).visibility = View.GONE
                                findViewById<TextView>(R.id.skuSpecThreeTitleTextView).visibility = View.GONE
                            }
                            2 -> {
                                findViewById<TextView>(R.id.skuSpecOneTitleTextView).text = titleList?.get(0)?.propName
                                findViewById<TextView>(R.id.skuSpecTwoTitleTextView).text = titleList?.get(1)?.propName
                                findViewById<TextView>(R.id.skuSpecThreeTitleTextView).visibility = View.GONE
                            }
                            3 -> {
                                findViewById<TextView>(R.id.skuSpecOneTitleTextView).text = titleList?.get(0)?.propName
                                findViewById<TextView>(R.id.skuSpecTwoTitleTextView).text = titleList?.get(1)?.propName
                                findViewById<TextView>(R.id.skuSpecThreeTitleTextView).text = titleList?.get(2)?.propName
                            }
                        }
                        // Fixed heading labels for the return price and return quantity columns.
                        findViewById<TextView>(R.id.skuPriceTitleTextView).text = "退货价"
                        findViewById<TextView>(R.id.skuNumTitleTextView).text = "退货数量"
                    }
                }
            }
        }
    }

    //内层sku属性
    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //内层sku 标题
    class SkuTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * A plain holder; onBindViewHolder looks up each child view by id on every bind.
     */
    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Replaces the contents of the existing list in place, not the reference, then redraws every
     * row.
     */
    fun replaceData(data: List<SalesReturnOrderGoods?>) {
        goodsList.clear()
        goodsList.addAll(data)
        notifyDataSetChanged()
    }
}
