/*
 * Shows goods queued for a purchase return as a RecyclerView list, with a nested list under each
 * product for the SKUs chosen for return. The outer adapter binds the name, article number and
 * image for each CommonGoodsDetail. It forwards delete and edit taps to the caller's callbacks
 * with the row position. For each product it builds a ChildAdapter from the SKUs whose selectedNum
 * is set and non-zero. That child list shows one header row of attribute names, then one row per
 * SKU with attribute values, the product's price and the selected count.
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
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import com.google.gson.Gson
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_return_list.view.*
import com.google.gson.reflect.TypeToken

/**
 * The list is owned by the caller after setGoodsList, so the caller's list and this adapter's rows
 * are the same object; removeItem changes it in place.
 */
class PurchaseGoodsReturnAdapter(
    private val context: Context,
    private val delete: (position: Int) -> Unit,
    private val edit: (position: Int, model: CommonGoodsDetail?) -> Unit,
    private var list: MutableList<CommonGoodsDetail> = mutableListOf()
) :
    RecyclerView.Adapter<PurchaseGoodsReturnAdapter.GoodsReturnViewHolder>() {

    /**
     * One Gson instance is shared by every ChildAdapter, because the inner class reaches it
     * through the outer adapter, to parse each SKU's propIds JSON.
     */
    private val gson = Gson()

    override fun getItemCount(): Int = list.size

    /**
     * Stores the given list by reference and redraws every row, because no diff is computed.
     */
    fun setGoodsList(data: MutableList<CommonGoodsDetail>) {
        this.list = data
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsReturnViewHolder, position: Int) {
        val model = list[position]
        with(viewHolder.itemView) {
            tv_goods_name.text = model?.goodsName
            tv_goods_num.text =
                context.getString(R.string.goods_num).plus(model?.articleNumber)
            goods_pop_image.setTag(R.id.goods_pop_image, model?.imageUrl)
            // An image is requested only for a non-empty imageUrl; otherwise the placeholder is
            // set explicitly so a recycled row does not keep the previous product's picture.
            if (goods_pop_image.getTag(R.id.goods_pop_image) == model?.imageUrl && !model?.imageUrl.isNullOrEmpty()
            ) {
                ImageLoader.loadImage(
                    goods_pop_image,
                    "https://api.shop.example//img${formatImagePath(model?.imageUrl ?: "")}",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }

            rv_child_goods_sku_list.layoutManager = LinearLayoutManager(context)
            // Clearing the adapter first keeps a recycled row from showing another product's SKUs
            // when orderViewGoodsSkuVO is null.
            rv_child_goods_sku_list.adapter = null
            model?.orderViewGoodsSkuVO?.let {
                // Only SKUs with a non-null, non-zero selectedNum are shown; for example counts 0,
                // 2 and null give one SKU row plus the header.
                rv_child_goods_sku_list.adapter = ChildAdapter(
                    context,
                    it.filter { goods ->
                        goods?.selectedNum != null && goods.selectedNum != 0
                    },
                    model
                )
            }

            //点击删除
            delete_image_btn.clickWithTrigger {
                // The position is captured at bind time, so it stays correct only if rows are
                // rebound after removals, as removeItem does.
                delete(position)
            }

            //点击编辑
            edit_image_btn.clickWithTrigger {
                edit(position, model)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GoodsReturnViewHolder = GoodsReturnViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_purchase_return_list, parent, false)
    )

    //待退货商品移除
    fun removeItem(position: Int) {
        // removeAt throws for an out-of-range position. The range notification rebinds the rows
        // after the removed one so their click lambdas capture the shifted positions: removing 1
        // of 4 rows rebinds the old rows 2 and 3 as 1 and 2.
        list.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount);
    }

    class GoodsReturnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Declared inner so it can reach the outer adapter's gson.
     */
    inner class ChildAdapter(
        private val context: Context,
        private val children: List<CommonGoodsSku?>,
        private val detail: CommonGoodsDetail
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A header row is added only when there is at least one SKU: 3 SKUs give 4 items, and 0
         * SKUs give 0 items, with no header.
         */
        override fun getItemCount(): Int {
            return when (children.isEmpty()) {
                true -> children.size
                false -> children.size + 1
            }
        }

        // position 0 is the title row, the rest are sku rows
        override fun getItemViewType(position: Int): Int =
            if (position == 0) 0 else 1

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            // SKU rows sit one position below their index in children because position 0 is the
            // header.
            if (viewHolder is ChildViewHolder) {
                val model = children[position - 1]
                val list = model?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(
                        it,
                        object : TypeToken<List<PropidsItem?>>() {}.type
                    )
                }

                with(viewHolder.itemView) {
                    // propIds is parsed as a JSON array and its first one to three entries fill
                    // the value columns; a null list, an empty list or more than three entries
                    // leave the views as they were.
                    when (list?.size) {
                        1 -> {
                            tv_size1.text = list?.get(0)?.propvName
                            tv_size2.visibility = View.GONE
                            tv_size3.visibility = View.GONE
                        }
                        2 -> {
                            tv_size1.text = list?.get(0)?.propvName
                            tv_size2.text = list?.get(1)?.propvName
                            tv_size3.visibility = View.GONE
                        }
                        3 -> {
                            tv_size1.text = list?.get(0)?.propvName
                            tv_size2.text = list?.get(1)?.propvName
                            tv_size3.text = list?.get(2)?.propvName
                        }
                    }
                    // The price comes from the parent detail, so every SKU row of a product shows
                    // the same value, rounded to two decimals: modifyPrice 12.5 shows as ￥12.50,
                    // and null shows as ￥0.00.
                    tv_edit_price.text = "￥${String.format("%.2f", detail.modifyPrice ?: 0.00)}"
                    tv_edit_count.text = "${model?.selectedNum}"
                }

            } else {
                // The header uses the first SKU's propName fields as column titles, assuming every
                // SKU has the same attributes in the same order as the value columns below.
                val model = children[0]
                val list = model?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(
                        it,
                        object : TypeToken<List<PropidsItem?>>() {}.type
                    )
                }

                with(viewHolder.itemView) {
                    when (list?.size) {
                        1 -> {
                            tv_child_size1.text = list?.get(0)?.propName
                            tv_child_size2.visibility = View.GONE
                            tv_child_size3.visibility = View.GONE
                        }
                        2 -> {
                            tv_child_size1.text = list?.get(0)?.propName
                            tv_child_size2.text = list?.get(1)?.propName
                            tv_child_size3.visibility = View.GONE
                        }
                        3 -> {
                            tv_child_size1.text = list?.get(0)?.propName
                            tv_child_size2.text = list?.get(1)?.propName
                            tv_child_size3.text = list?.get(2)?.propName
                        }
                    }
                }

            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            layoutType: Int
        ): RecyclerView.ViewHolder {
            // View type 0 is the header layout, and any other type is the SKU row layout, matching
            // getItemViewType.
            return if (layoutType == 0) {
                TitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_return_child_list_title, parent, false)
                )
            } else {
                ChildViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_return_child_list, parent, false)
                )
            }

        }
    }

    /**
     * Both holders are plain wrappers, and onBindViewHolder tells them apart by type.
     */
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
