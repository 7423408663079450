/*
 * Binds purchase-return order goods into RecyclerView rows, each showing a name, an article
 * number, an image and a nested list of SKU rows. The outer adapter keeps a mutable goods list
 * that updateGoods replaces in full. For each outer row it binds, onBindViewHolder builds a new
 * SkuListAdapter from that goods' SKU list. The inner adapter puts a title row at position 0, with
 * headings taken from the first SKU, then one row per SKU, so every SKU index is shifted by one.
 * The inner adapter parses each SKU's property JSON with the outer Gson instance into up to three
 * columns.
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
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderGoods
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderGoodsSku
import com.melbebex.android.jxc.common.formatImageUrl
import com.google.gson.Gson
import res.ViewIds
import com.google.gson.reflect.TypeToken

/**
 * 采购退货单商品列表适配器
 */
class PurchaseReturnGoodsAdapter(
    val context: Context,
    private var goods: MutableList<PurchaseReturnOrderGoods?> = mutableListOf()
) : RecyclerView.Adapter<PurchaseReturnGoodsAdapter.GoodsViewHolder>() {

    /**
     * SkuListAdapter is an inner class so that it can reuse this one Gson instance to parse each
     * SKU's propIds JSON.
     */
    private val gson = Gson()

    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return goods.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        // Entries may be null, and every read below is null-safe, so a null entry binds the
        // placeholder image and gets no SKU adapter.
        val goodsDetail = goods[position]

        viewHolder.itemView.findViewById<TextView>(ViewIds.goodsName).apply {
            text = goodsDetail?.goodsName
        }
        viewHolder.itemView.findViewById<TextView>(ViewIds.goodsNumber).apply {
            // The text is the goods_num string resource followed directly by the article number,
            // with no separator added.
            text = "${viewHolder.itemView.context.getString(R.string.goods_num)}${goodsDetail?.articleNumber}"
        }

        val purchaseGoodsImageUrl = goodsDetail?.imageUrl

        // 加载图片
        viewHolder.itemView.apply {
            findViewById<ImageView>(ViewIds.purchaseGoodsImage).apply {
                // The URL is stored as a view tag and compared on the next line. Only a non-empty
                // URL is loaded, and otherwise the no_picture placeholder is set so that a
                // recycled view does not keep an image from another row.
                setTag(R.id.purchase_goods_image, purchaseGoodsImageUrl)
            }
            if (findViewById<ImageView>(ViewIds.purchaseGoodsImage).getTag(R.id.purchase_goods_image) == purchaseGoodsImageUrl && !purchaseGoodsImageUrl.isNullOrEmpty()) {
                // formatImageUrl's result is appended to a fixed base path, and no_picture serves
                // as both the placeholder and the error image.
                ImageLoader.load(
                    findViewById(ViewIds.purchaseGoodsImage),
                    "https://api.shop.example//img" + formatImageUrl(purchaseGoodsImageUrl),
                    R.mipmap.no_picture, R.mipmap.no_picture
                )
            } else {
                findViewById<ImageView>(ViewIds.purchaseGoodsImage).setImageResource(R.mipmap.no_picture)
            }
        }

        // 加载sku子列表：item里嵌套recyclerView，再适配数据到里层的recyclerView
        viewHolder.itemView.findViewById<RecyclerView>(ViewIds.skuRecycler).apply {
            layoutManager = LinearLayoutManager(viewHolder.itemView.context)
            // The adapter is cleared first, so a goods entry with no SKU list shows an empty
            // nested list instead of the SKU adapter left over from an earlier binding of this
            // recycled view.
            adapter = null
            goodsDetail?.purchaseOrderViewGoodsSkuVO?.let { skus ->
                adapter = SkuListAdapter(
                    viewHolder.itemView.context,
                    skus,
                    goodsDetail
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_purchase_order_detail_list, parent, false)
        return GoodsViewHolder(view)
    }

    /**
     * The data is copied into the existing list rather than kept by reference, and
     * notifyDataSetChanged redraws every row.
     */
    fun updateGoods(data: List<PurchaseReturnOrderGoods?>) {
        goods.clear()
        goods.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * sku列表适配器
     */
    inner class SkuListAdapter(
        val context: Context,
        private val skus: List<PurchaseReturnOrderGoodsSku?>,
        private val goodsDetail: PurchaseReturnOrderGoods
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // 保持标题头
        override fun getItemCount(): Int {
            // An empty SKU list gives zero rows and no title row. Otherwise n SKUs give n + 1
            // rows, for example 3 SKUs give 4 rows.
            return if (skus.isEmpty()) {
                skus.size
            } else {
                skus.size + 1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is SkuViewHolder) {
                // The title row takes position 0, so position 1 maps to skus[0] and position n
                // maps to skus[n - 1].
                val goodsSku = skus[position - 1]

                val propIds = goodsSku?.propIds
                // propIds holds a JSON array of PropidsItem. A null propIds yields a null list,
                // which falls to the empty else branch below.
                val propertyIds: List<PropidsItem?>? =
                    if (propIds != null) gson.fromJson(propIds, object : TypeToken<List<PropidsItem>>() {}.type) else null

                // There are three value columns. A size of 2 hides the third column, and a size of
                // 1 hides the second and third. A null list, an empty list or more than three
                // items leave all three views as they are.
                when (propertyIds?.size) {
                    3 -> {
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue1).apply {
                            text = propertyIds?.get(0)?.propvName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue2).apply {
                            text = propertyIds?.get(1)?.propvName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue3).apply {
                            text = propertyIds?.get(2)?.propvName
                        }
                    }
                    2 -> {
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue1).apply {
                            text = propertyIds?.get(0)?.propvName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue2).apply {
                            text = propertyIds?.get(1)?.propvName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue3).visibility = View.GONE
                    }
                    1 -> {
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue1).apply {
                            text = propertyIds?.get(0)?.propvName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue2).visibility = View.GONE
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propvValue3).visibility = View.GONE
                    }
                    else -> {

                    }
                }

                viewHolder.itemView.findViewById<TextView>(ViewIds.priceText).apply {
                    // The price is formatted to two decimals, so 12.5 shows as "￥12.50" and a
                    // missing price shows as "￥0.00".
                    text = "￥" + String.format(
                        "%.2f",
                        goodsSku?.goodsTransactionPrice ?: 0.0
                    )
                }

                viewHolder.itemView.findViewById<TextView>(ViewIds.numText).apply {
                    // A missing quantity shows as 0.
                    text = (goodsSku?.transQty ?: 0).toString()
                }

            } else {
                // The title row reads skus[0] and uses propName, the property names, whereas the
                // SKU rows use propvName, the values. The column headings therefore come from the
                // first SKU only.
                val goodsSku = skus[0]

                val propIds = goodsSku?.propIds
                val propertyIds: List<PropidsItem?>? =
                    if (propIds != null) gson.fromJson(propIds, object : TypeToken<List<PropidsItem>>() {}.type) else null

                when (propertyIds?.size) {
                    3 -> {
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName1).apply {
                            text = propertyIds?.get(0)?.propName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName2).apply {
                            text = propertyIds?.get(1)?.propName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName3).apply {
                            text = propertyIds?.get(2)?.propName
                        }
                    }
                    2 -> {
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName1).apply {
                            text = propertyIds?.get(0)?.propName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName2).apply {
                            text = propertyIds?.get(1)?.propName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName3).visibility = View.GONE
                    }
                    1 -> {
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName1).apply {
                            text = propertyIds?.get(0)?.propName
                        }
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName2).visibility = View.GONE
                        viewHolder.itemView.findViewById<TextView>(ViewIds.propName3).visibility = View.GONE
                    }
                    else -> {

                    }
                }

                // The price and quantity headings are fixed to the texts for return price and
                // return quantity.
                viewHolder.itemView.findViewById<TextView>(ViewIds.priceLabel).apply {
                    text = "退货价"
                }

                viewHolder.itemView.findViewById<TextView>(ViewIds.numLabel).apply {
                    text = "退货数量"
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 comes only from position 0 and inflates the title layout. Every other
            // type inflates the SKU row layout. onBindViewHolder tells the two apart by holder
            // class, not by view type.
            return when (viewType) {
                0 -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_child_list_title, parent, false)
                    SkuTitleViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_child_list, parent, false)
                    SkuViewHolder(view)
                }
            }
        }

        /**
         * Only position 0 is the title row, and every other position is a SKU row.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position == 0) {
                true -> {
                    0
                }
                else -> {
                    1
                }
            }
        }
    }

    /**
     * These two nested holder classes are created by SkuListAdapter.onCreateViewHolder.
     * SkuViewHolder marks SKU rows, and SkuTitleViewHolder marks the title row.
     */
    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SkuTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
