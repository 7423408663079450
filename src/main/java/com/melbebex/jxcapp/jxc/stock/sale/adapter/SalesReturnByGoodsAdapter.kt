/*
 * Lists goods for a sales return, one row per goods item, each holding a nested list of its chosen
 * SKUs. The outer adapter binds the name, article number, picture and the delete and edit buttons,
 * which hand the row position back through the callbacks given by the caller. For each goods item
 * it builds an inner SkuAdapter from the SKUs that have a nonzero selected quantity. That adapter
 * shows one title row of property names and then one row per SKU, with property values, price and
 * quantity. Both adapters parse the SKUs' JSON property lists with the same shared Gson instance.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.library.core.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.processImageUrl
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_purchase_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_return_list.view.*

class SalesReturnByGoodsAdapter(
    private val context: Context,
    private val delete: (position: Int) -> Unit,
    private val edit: (position: Int, goodsDetail: CommonGoodsDetail?) -> Unit,
    private var list: ArrayList<CommonGoodsDetail?> = ArrayList()
) : RecyclerView.Adapter<SalesReturnByGoodsAdapter.GoodsViewHolder>() {

    // Shared by every SkuAdapter. SkuAdapter is an inner class so it can reach this field.
    private val gson = Gson()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        val detail = list[position]
        viewHolder.itemView.apply {
            goods_name_text.text = detail?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + detail?.articleNumber
            val imageUrl = detail?.imageUrl
            // The picture view stores the URL under its own id as a tag before loading.
            goods_pop_image.setTag(R.id.goods_pop_image, imageUrl)
            if (goods_pop_image.getTag(R.id.goods_pop_image) == imageUrl && imageUrl.isNullOrEmpty().not()) {
                processImageUrl(imageUrl!!)
                ImageLoader2.loadImage(
                    goods_pop_image, "https://api.inventory.example//img".plus(imageUrl),
                    R.mipmap.no_picture, R.mipmap.no_picture
                )
            } else {
                // A missing or empty URL shows the placeholder, so a recycled row never keeps the
                // previous goods item's picture.
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }
            sku_recycler.layoutManager = LinearLayoutManager(context)
            // Cleared first so that a row whose detail is null does not keep showing the SKUs of
            // the goods item bound there before.
            sku_recycler.adapter = null
            if (detail != null) {
                (detail.orderViewGoodsSkuVO ?: emptyList<CommonGoodsSku?>()).let { skuList ->
                    sku_recycler.adapter = SkuAdapter(context,skuList.filter{ it != null && it.selectedNum != 0 },detail)
                }
            }
            // The lambda captures the position as it was at bind time. removeItem rebinds the rows
            // after the removed one, so their captured positions are refreshed.
            delete_image_btn.clickWithTrigger {
                delete(position)
            }
            edit_image_btn.clickWithTrigger {
                edit(position,detail)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Keeps the caller's list object rather than a copy, so a later removeItem also removes the
    // entry from the caller's list.
    fun updateData(data: ArrayList<CommonGoodsDetail?>) {
        list = data
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from the removed index onward, so their click lambdas capture their
        // new, shifted positions.
        notifyItemRangeChanged(position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        return GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_return_list,parent,false))
    }

    class GoodsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    // Row 0 is the title, and rows 1 to n map to children[0] to children[n-1]. Only the single
    // goods detail is shared by every row, and it supplies the price.
    inner class SkuAdapter(private val context: Context,
                           private val children: List<CommonGoodsSku?>,
                           private val detail: CommonGoodsDetail) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_return_child_list_title,parent,false))
            } else {
                ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_return_child_list,parent,false))
            }
        }

        // One extra row for the title when there are SKUs
        override fun getItemCount(): Int {
            return if (children.isEmpty()) children.size else children.size + 1
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The view holder type, set by getItemViewType, decides the branch: the title row
            // reads property names, and the SKU rows read property values.
            when(viewHolder) {
                is ChildViewHolder -> {
                    // Minus one because row 0 is the title. For example, row 1 shows children[0].
                    val skuItem = children[position-1]
                    val propName = skuItem?.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, PropvNameTypeToken().type) }
                    // Only lists of 1, 2 or 3 properties are handled. Unused name slots are
                    // hidden. A null list, or a list of any other size, leaves the three name
                    // views as they were.
                    when(propName?.size) {
                        1 -> {
                            viewHolder.itemView.apply {
                                prop_name_1.run {
                                    text = propName?.get(0)?.propvName
                                }
                                prop_name_2.run {
                                    visibility = View.GONE
                                }
                                prop_name_3.run {
                                    visibility = View.GONE
                                }
                            }
                        }
                        2 -> {
                            viewHolder.itemView.apply {
                                prop_name_1.run {
                                    text = propName?.get(0)?.propvName
                                }
                                prop_name_2.run {
                                    text = propName?.get(1)?.propvName
                                }
                                prop_name_3.run {
                                    visibility = View.GONE
                                }
                            }
                        }
                        3 -> {
                            viewHolder.itemView.apply {
                                prop_name_1.run {
                                    text = propName?.get(0)?.propvName
                                }
                                prop_name_2.run {
                                    text = propName?.get(1)?.propvName
                                }
                                prop_name_3.run {
                                    text = propName?.get(2)?.propvName
                                }
                            }
                        }
                    }
                    viewHolder.itemView.apply {
                        // The price comes from the goods detail, not the SKU, so every SKU row of
                        // one goods item shows the same price. For example, 12.5 becomes "￥12.50",
                        // and null becomes "￥0.00".
                        return_price_text.text = "￥${"%.2f".format(detail.modifyPrice ?: 0.00)}"
                        // A null SKU or quantity shows as the text "null".
                        return_num_text.text = skuItem?.selectedNum.toString()
                    }
                }
                is TitleViewHolder -> {
                    // The column titles are read from the first SKU's property list alone, so the
                    // title row assumes the other SKUs list their properties in the same order.
                    val skuItem = children[0]
                    val propName = skuItem?.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, PropNameTypeToken().type) }
                    when(propName?.size) {
                        1 -> {
                            viewHolder.itemView.apply {
                                title_name_1.run {
                                    text = propName?.get(0)?.propName
                                }
                                title_name_2.run {
                                    visibility = View.GONE
                                }
                                title_name_3.run {
                                    visibility = View.GONE
                                }
                            }
                        }
                        2 -> {
                            viewHolder.itemView.apply {
                                title_name_1.run {
                                    text = propName?.get(0)?.propName
                                }
                                title_name_2.run {
                                    text = propName?.get(1)?.propName
                                }
                                title_name_3.run {
                                    visibility = View.GONE
                                }
                            }
                        }
                        3 -> {
                            viewHolder.itemView.apply {
                                title_name_1.run {
                                    text = propName?.get(0)?.propName
                                }
                                title_name_2.run {
                                    text = propName?.get(1)?.propName
                                }
                                title_name_3.run {
                                    text = propName?.get(2)?.propName
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // 0 means the title layout, and 1 means the SKU row layout. onCreateViewHolder picks
            // the layout by this value.
            return if (position == 0) 0 else 1
        }

    }

    class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    class ChildViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
