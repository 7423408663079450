/*
 * Shows the goods on a sales return created from an order, one card per goods entry, each card
 * holding a nested list of its SKUs. The outer adapter binds name, article number and image, then
 * builds a SkuAdapter from the SKUs whose return count is not zero. SkuAdapter puts a header row
 * first, with column titles taken from the first SKU's property data, then one row per SKU with
 * its property values, the card's share price and the return count. Delete and edit clicks hand
 * the card's position to the callbacks given to the constructor, and the caller then changes the
 * list through removeItem or setPurchaseReturnDatas.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import base.lib.common.utils.image.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_return_list.view.*

/**
 * @description 销售退货单-从订单新建
 */
class SalesReturnByOrderAdapter(
    private val context: Context,
    private val delete: (Int) -> Unit,
    private val edit: (Int, SalesOrderDetailGoodsList) -> Unit,
    var list: MutableList<SalesOrderDetailGoodsList> = mutableListOf()
) : RecyclerView.Adapter<SalesReturnByOrderAdapter.ItemViewHolder>() {

    // Keeps the given list itself as the backing list, so removeItem later removes entries from
    // the caller's list, then redraws every row.
    fun setPurchaseReturnDatas(data: MutableList<SalesOrderDetailGoodsList>) {
        this.list = data
        notifyDataSetChanged()
    }

    // Every goods card uses the same layout, inflated against the parent without attaching it.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ItemViewHolder(
        LayoutInflater.from(context)
            .inflate(R.layout.item_purchase_return_list, parent, false)
    )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        viewHolder: ItemViewHolder,
        position: Int
    ) {
        val detail = list[position]
        viewHolder.itemView.apply {
            goods_name_text.text = detail?.goodsName
            goods_num_text.text =
                context.getString(R.string.goods_num) + detail?.articleNumber

            val goodsUrl: String? = detail?.imageUrl
            // The image URL is stored on the view under its own id as the tag key.
            goods_pop_image.setTag(R.id.goods_pop_image, goodsUrl)
            if (goods_pop_image.getTag(R.id.goods_pop_image) == goodsUrl && !goodsUrl.isNullOrEmpty()) {
                checkImageUrl(goodsUrl)
                // The same no_picture resource is used both while loading and when loading fails.
                ImageLoader.load(
                    goods_pop_image,
                    "https://api.inventory.example//img$goodsUrl",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }

            // A fresh layout manager is set on each bind, so each nested list lays out vertically
            // on its own.
            sku_recycler.layoutManager = LinearLayoutManager(context)

            // A null return count counts as 0, so SKUs with return counts 2, null, 0 and 5 leave
            // two rows; with no SKU list the nested adapter is cleared so a recycled card does not
            // keep another goods entry's SKUs.
            detail?.purchaseOrderViewGoodsSkuVO?.filter { (it?.returnNum ?: 0) != 0 }
                ?.let { skus ->
                    sku_recycler.adapter = SkuAdapter(context, skus, detail)
                } ?: run {
                    sku_recycler.adapter = null
                }

            // 删除按钮
            delete_image_btn.clickWithTrigger {
                // The position is captured when the row is bound, so it stays right only while
                // rows are rebound after any removal.
                delete(position)
            }

            // 编辑按钮
            edit_image_btn.clickWithTrigger {
                edit(position, detail)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 删除item并刷新
     */
    fun removeItem(position: Int) {
        // After the removal, rows from the removed position onward are rebound, which gives their
        // click handlers their new positions.
        list.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Inner so that it can use the outer adapter's shared Gson instance.
    inner class SkuAdapter(
        private val context: Context,
        private val children: List<SalesOrderDetailGoodsSku?>,
        private val detail: SalesOrderDetailGoodsList
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The header row is only added when there are SKUs: 3 SKUs give 4 rows and an empty list
         * gives 0.
         */
        override fun getItemCount() = if (children.isEmpty()) children.size else children.size + 1

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                TitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_return_child_list_title, parent, false)
                )
            } else {
                SkuViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_return_child_list, parent, false)
                )
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is the header; every later position is a SKU row.
            return if (position == 0) 0 else 1
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (viewHolder is SkuViewHolder) {
                // Shifted by one because the header takes position 0, so row 1 shows children[0].
                val sku = children[position - 1]
                // Null propIds gives a null list, whose size matches no branch of the when below.
                val propsList = sku?.propIds?.let {
                    gson.fromJson<List<PropidsItem>>(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }

                viewHolder.itemView.apply {
                    when (propsList?.size) {
                        1 -> {
                            prop_name_1.text = propsList?.get(0)?.propvName
                            prop_name_2.visibility = View.GONE
                            prop_name_3.visibility = View.GONE
                        }
                        2 -> {
                            prop_name_1.text = propsList?.get(0)?.propvName
                            prop_name_2.text = propsList?.get(1)?.propvName
                            prop_name_3.visibility = View.GONE
                        }
                        3 -> {
                            prop_name_1.text = propsList?.get(0)?.propvName
                            prop_name_2.text = propsList?.get(1)?.propvName
                            prop_name_3.text = propsList?.get(2)?.propvName
                        }
                    }
                    // The price comes from the parent goods entry, not the SKU, so every SKU row
                    // in a card shows it; 12.5 shows as ￥12.50 and null as ￥0.00.
                    return_price_text.text =
                        "￥" + String.format("%.2f", (detail.goodsShareEquallyPrice ?: 0.0))
                    return_num_text.text = sku?.returnNum.toString()
                }
            } else {
                // Header titles come from the first SKU's property names (propName), while SKU
                // rows show property values (propvName).
                val sku = children[0]
                val propsList = sku?.propIds?.let {
                    gson.fromJson<List<PropidsItem>>(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }
                viewHolder.itemView.apply {
                    when (propsList?.size) {
                        1 -> {
                            title_name_1.text = propsList?.get(0)?.propName
                            title_name_2.visibility = View.GONE
                            title_name_3.visibility = View.GONE
                        }
                        2 -> {
                            title_name_1.text = propsList?.get(0)?.propName
                            title_name_2.text = propsList?.get(1)?.propName
                            title_name_3.visibility = View.GONE
                        }
                        3 -> {
                            title_name_1.text = propsList?.get(0)?.propName
                            title_name_2.text = propsList?.get(1)?.propName
                            title_name_3.text = propsList?.get(2)?.propName
                        }
                    }
                }
            }
        }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Built once per adapter and shared by every SkuAdapter it creates.
    private val gson = Gson()
}
