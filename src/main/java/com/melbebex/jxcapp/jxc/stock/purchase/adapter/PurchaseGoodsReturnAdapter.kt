/*
 * Shows returned purchase goods as list rows, each with name, article number, image and a nested
 * list of the goods' skus that have a nonzero selected quantity. The delete and edit buttons only
 * report the row position (and the goods for edit) to the constructor callbacks; removeItem drops
 * one row, and setData swaps in a whole new list. Each row gets a fresh SkuAdapter, which parses
 * every sku's propIds JSON with the outer Gson instance. It shows a title row of property names
 * taken from the first sku, then one row per sku with its property values, the parent goods' price
 * and its selected quantity.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.base.ui.image.loader.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_return_list.view.*

/**
 * 采购退货子商品adapter
 */
class PurchaseGoodsReturnAdapter(
    private val context: Context,
    private val delete: (pos: Int) -> Unit,
    private val edit: (pos: Int, goodDetails: CommonGoodsDetail?) -> Unit,
    private var items: MutableList<CommonGoodsDetail> = mutableListOf()
) : RecyclerView.Adapter<PurchaseGoodsReturnAdapter.ReturnGoodsViewHolder>() {

    // One Gson instance shared by every nested SkuAdapter, which reaches it because SkuAdapter is
    // an inner class.
    private val gson = Gson()

    // Holder for an outer goods row; the two holders below are used only by SkuAdapter, which
    // picks between them by view type.
    class ReturnGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ReturnGoodsViewHolder, position: Int) {
        holder.itemView.apply {
            val goodsDetail = items[position]

            goods_name_text.text = goodsDetail?.goodsName

            goods_num_text.text = "${context.getString(R.string.goods_num)}${goodsDetail?.articleNumber}"

            val url = goodsDetail?.imageUrl
            // The URL is stored as a tag keyed by the image view's own id; a null or empty URL
            // skips loading and shows the placeholder image.
            this.goods_pop_image.setTag(R.id.goods_pop_image, url)
            if (this.goods_pop_image.getTag(R.id.goods_pop_image) == url && !url.isNullOrEmpty()) {
                checkImageUrl(url)
                ImageLoader.load(this.goods_pop_image, "https://backend.example//img$url", R.mipmap.no_picture, R.mipmap.no_picture)
            } else this.goods_pop_image.setImageResource(R.mipmap.no_picture)

            sku_recycler.layoutManager = LinearLayoutManager(context)
            // Cleared before the null check so a recycled row whose goods has no sku list does not
            // keep the sku rows of the goods it showed before.
            sku_recycler.adapter = null

            goodsDetail?.orderViewGoodsSkuVO?.run {
                val selectedNumSku = ArrayList<CommonGoodsSku>()
                // Null skus and skus with selectedNum 0 are dropped; e.g. selected counts 2, 0, 3
                // give two sku rows, plus the title row, so three rows.
                this.forEach { if (it != null && it.selectedNum != 0) selectedNumSku.add(it) }
                sku_recycler.adapter = SkuAdapter(context, selectedNumSku, goodsDetail)
            }

            delete_image_btn.clickWithTrigger {
                // The position is captured at bind time; removeItem's range-change notification
                // rebinds the rows after the removed one, so their captured positions move down
                // with them.
                delete(position)
            }

            edit_image_btn.clickWithTrigger {
                edit(position, goodsDetail)
            }
        }
    }

    fun removeItem(pos: Int) {
        // pos must be a current index, or removeAt throws.
        items.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReturnGoodsViewHolder {
        return ReturnGoodsViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_purchase_return_list, parent, false)
        )
    }

    fun setData(data: MutableList<CommonGoodsDetail>) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // here after the next notify.
        items = data
        notifyDataSetChanged()
    }

    // Built per goods row; detail supplies the price shown on each sku row, and children holds
    // only the skus kept by the filter above.
    inner class SkuAdapter(
        private val context: Context,
        private val children: List<CommonGoodsSku>,
        private val detail: CommonGoodsDetail
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Position 0 is the title row (type 0) and every other position is a sku row (type 1);
         * onCreateViewHolder maps these types to TitleViewHolder and ChildViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else 1
        }

        // One title row precedes the sku rows when there are any
        override fun getItemCount(): Int =
            if (children.isEmpty()) children.size else children.size + 1

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ChildViewHolder) {
                // Shifted by one because row 0 is the title, so row 1 shows children[0].
                val skuNew = children[position - 1]
                // propIds is a JSON string parsed into a list of PropidsItem; a null string gives
                // a null list, which falls to the empty else branch.
                val propIds =
                    skuNew?.propIds?.run {
                        gson.fromJson<List<PropidsItem>>(
                            this,
                            object :
                                TypeToken<List<PropidsItem>>() {}.type
                        )
                    }
                holder.itemView.apply {
                    // One to three property values fill the matching text views and hide the
                    // unused ones; any other size, null included, leaves the views as they were
                    // bound before.
                    when (propIds?.size) {
                        1 -> {
                            prop_name_1.text = propIds.getOrNull(0)?.propvName
                            prop_name_2.visibility = View.GONE
                            prop_name_3.visibility = View.GONE
                        }
                        2 -> {
                            prop_name_1.text = propIds.getOrNull(0)?.propvName
                            prop_name_2.text = propIds.getOrNull(1)?.propvName
                            prop_name_3.visibility = View.GONE
                        }
                        3 -> {
                            prop_name_1.text = propIds.getOrNull(0)?.propvName
                            prop_name_2.text = propIds.getOrNull(1)?.propvName
                            prop_name_3.text = propIds.getOrNull(2)?.propvName
                        }
                        else -> {

                        }
                    }
                    // The price comes from the parent goods, not the sku, so every sku row of one
                    // goods shows the same value; e.g. 12.5 shows as ￥12.50 and null as ￥0.00.
                    return_price_text.text = "￥${String.format("%.2f", detail.modifyPrice ?: 0.0)}"
                    return_num_text.text = "${skuNew?.selectedNum}"
                }
            } else {
                // The title row takes property names (propName) from the first sku, so the
                // headings follow that sku's property count and order.
                val skuNew = children[0]
                val propIds =
                    skuNew?.propIds?.run {
                        gson.fromJson<List<PropidsItem>>(
                            this,
                            object : TypeToken<List<PropidsItem>>() {}.type
                        )
                    }
                holder.itemView.apply {
                    when (propIds?.size) {
                        1 -> {
                            title_name_1.text = propIds.getOrNull(0)?.propName
                            title_name_2.visibility = View.GONE
                            title_name_3.visibility = View.GONE
                        }
                        2 -> {
                            title_name_1.text = propIds.getOrNull(0)?.propName
                            title_name_2.text = propIds.getOrNull(1)?.propName
                            title_name_3.visibility = View.GONE
                        }
                        3 -> {
                            title_name_1.text =
                                propIds.getOrNull(0)?.propName
                            title_name_2.text = propIds.getOrNull(1)?.propName
                            title_name_3.text = propIds.getOrNull(2)?.propName
                        }
                        else -> {

                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // viewType 0, which getItemViewType gives only to position 0, selects the title
            // layout; every other type gets the sku row layout.
            return if (viewType == 0) TitleViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_purchase_return_child_list_title,
                        parent,
                        false
                    )
            ) else ChildViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_purchase_return_child_list, parent, false)
            )

        }
    }
}
