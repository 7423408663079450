/*
 * Shows the lines of a purchase return order in a RecyclerView, one card per goods item with its
 * name, article number, image, and a nested list of the SKUs being returned. The outer adapter
 * holds the list, which setDetails replaces and removeItem shrinks, and it passes the bound
 * position to the delete and edit callbacks. Each card gets its own SkuAdapter. That adapter is an
 * inner class, so it uses the outer Gson to parse each SKU's propIds JSON. Its row 0 is a header
 * showing spec names, and the rows after it show each SKU's spec values, price and return count.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import com.google.gson.Gson
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_return_list.view.*
import com.google.gson.reflect.TypeToken

/**
 * Description: 采购退货单
 */
class PurchaseOrderReturnAdapter(
    private val context: Context,
    private val delete: ((p: Int) -> Unit),
    private val edit: ((p: Int,c: PurchaseOrderDetail?) -> Unit),
    private var list: MutableList<PurchaseOrderDetail?> = ArrayList()
) : RecyclerView.Adapter<PurchaseOrderReturnAdapter.ItemViewHolder>() {

    /**
     * One Gson instance, reused by every nested SkuAdapter to parse propIds.
     */
    private val gson = Gson()

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws everything, because no diff is
     * computed.
     */
    fun setDetails(data: MutableList<PurchaseOrderDetail?>) {
        this.list = data
        notifyDataSetChanged()
    }

    /**
     * Returns the same list the adapter displays, so it reflects removals made by removeItem.
     */
    fun getDetails():List<PurchaseOrderDetail?> {
        return list
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        with(viewHolder.itemView) {
            val detail = list[position]
            goods_name_tx.text = detail?.goodsName
            goods_num_tx.text = context.getString(R.string.goods_num) + detail?.articleNumber

            // 商品图片
            val imgUrl = detail?.imageUrl
            // The URL is tagged on the view, and a picture is loaded only when the URL is
            // non-empty. Otherwise the placeholder is set, so a recycled view never keeps the
            // previous row's picture.
            goods_pop_image.setTag(R.id.goods_pop_image, imgUrl)
            if (goods_pop_image.getTag(R.id.goods_pop_image) == imgUrl && !imgUrl.isNullOrEmpty()) {
                // The image path goes through formatImagePath and is appended after "/img".
                // R.mipmap.no_picture is passed for both of the loader's extra image arguments.
                ImageLoader.loadImage(goods_pop_image, "https://api.store.example//img${formatImagePath(imgUrl)}", R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }

            recycler_sku.layoutManager = LinearLayoutManager(context)
            // Clearing the adapter first means a row with a null detail or a null SKU list shows
            // no SKUs, rather than the ones left from a recycled row.
            recycler_sku.adapter = null
            detail?.run {
                purchaseOrderViewGoodsSkuVO ?: return@run
                val returns = arrayListOf<PurchaseOrderDetailSku>()
                purchaseOrderViewGoodsSkuVO?.forEach {
                    it ?: return@forEach
                    // Only SKUs with a returnNum other than 0 are shown. For example, SKUs
                    // returning 0, 2 and 0 leave one entry.
                    if (it.returnNum != 0) {
                        returns.add(it)
                    }
                }
                // The parent detail is passed so that child rows can show its modifyPrice.
                recycler_sku.adapter = SkuAdapter(context, returns, this)
            }

            // 点击删除
            delete_image_btn.clickWithTrigger {
                // The position is captured at bind time, so each callback receives the index this
                // row had when it was last bound.
                delete.invoke(position)
            }

            // 点击编辑
            edit_image_btn.clickWithTrigger {
                edit.invoke(position,detail)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_purchase_return_list, parent, false)
        return ItemViewHolder(view)
    }


    inner class SkuAdapter(private val context: Context, private val children: List<PurchaseOrderDetailSku?>, private val detail: PurchaseOrderDetail) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * One extra item is counted for the header. An empty SKU list gives zero rows, so no
         * header is drawn.
         */
        override fun getItemCount() =
            if (children.isEmpty()) {
                children.size
            } else {
                children.size + 1
            }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ChildViewHolder) {
                // Positions are shifted by one because position 0 is the header.
                val sku = children[position-1]
                val propIds = sku?.propIds
                // 商品规格
                val properList: MutableList<PropidsItem?>? = propIds?.let {
                    // propIds holds a JSON array of spec items. A null propIds gives a null list,
                    // and then no spec text is set.
                    gson.fromJson<MutableList<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }
                with(viewHolder.itemView) {
                    // Up to three spec values are shown and the unused text views are hidden. Any
                    // other size leaves the views as they are.
                    when (properList?.size) {
                        1 -> {
                            child_name_tx1.text = properList?.get(0)?.propvName
                            child_name_tx2.visibility = View.GONE
                            child_name_tx3.visibility = View.GONE
                        }
                        2 -> {
                            child_name_tx1.text = properList?.get(0)?.propvName
                            child_name_tx2.text = properList?.get(1)?.propvName
                            child_name_tx3.visibility = View.GONE
                        }
                        3 -> {
                            child_name_tx1.text = properList?.get(0)?.propvName
                            child_name_tx2.text = properList?.get(1)?.propvName
                            child_name_tx3.text = properList?.get(2)?.propvName
                        }
                        else -> Unit
                    }

                    // The price is formatted to two decimals. For example, 12.5 shows as ￥12.50,
                    // and a null modifyPrice shows ￥0.00.
                    price_tx.text="￥${String.format("%.2f",detail.modifyPrice ?: 0.0)}"
                    num_tx.text = "${sku?.returnNum}"
                }
            } else {
                // The header takes its labels from the first SKU's propName values, not from the
                // propvName values used in child rows.
                val sku = children[0]
                val propIds = sku?.propIds
                // 规格 title
                val properList: MutableList<PropidsItem?>? = propIds?.let {
                    gson.fromJson<MutableList<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }
                with(viewHolder.itemView) {
                    when (properList?.size) {
                        1 -> {
                            child_name_tx11.text = properList?.get(0)?.propName
                            child_name_tx22.visibility = View.GONE
                            child_name_tx33.visibility = View.GONE
                        }
                        2 -> {
                            child_name_tx11.text = properList?.get(0)?.propName
                            child_name_tx22.text = properList?.get(1)?.propName
                            child_name_tx33.visibility = View.GONE
                        }
                        3 -> {
                            child_name_tx11.text = properList?.get(0)?.propName
                            child_name_tx22.text = properList?.get(1)?.propName
                            child_name_tx33.text = properList?.get(2)?.propName
                        }
                        else -> Unit
                    }
                }

            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // View type 0 inflates the header layout, and any other type inflates the child row
            // layout.
            return if (viewType == 0) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_purchase_return_child_list_title, parent, false)
                TitleViewHolder(view)
            } else {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_purchase_return_child_list, parent, false)
                ChildViewHolder(view)
            }
        }

        /**
         * Only position 0 is the header, which matches the +1 in getItemCount.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

    }

    fun removeItem(index: Int) {
        // Removing an item shifts the rows after it. The range change rebinds them, so their
        // delete and edit callbacks capture the new positions.
        list.removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, itemCount)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
