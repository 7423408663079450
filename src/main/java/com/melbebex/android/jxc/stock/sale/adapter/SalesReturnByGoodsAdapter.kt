/*
 * Shows the goods picked for a sales return, one row per goods with its name, article number,
 * thumbnail, a nested list of SKUs and delete and edit buttons. Each outer row builds a new
 * ChildGoodsSkuAdapter over that goods' SKUs whose selected count is set and non-zero. The child
 * adapter puts a header of property names at position 0 and one row per SKU after it, decoding the
 * propIds JSON with the outer adapter's Gson. Button taps go to the constructor callbacks with the
 * bound position. replaceData and removeItem change the list and send the matching notifications,
 * so rebound rows capture current positions.
 */
package com.melbebex.android.jxc.stock.sale.adapter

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
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.imagePath
import com.google.gson.Gson
import app.glide.ImageLoader
import com.google.gson.reflect.TypeToken

/**
 * The delete and edit lambdas only receive the position, plus the goods for edit; the adapter does
 * not change the list itself when a button is tapped.
 */
class SalesReturnByGoodsAdapter(
    val context: Context,
    val delete: (position: Int) -> Unit,
    val edit: (position: Int, detail: CommonGoodsDetail?) -> Unit,
    var list: ArrayList<CommonGoodsDetail> = arrayListOf()
) : RecyclerView.Adapter<SalesReturnByGoodsAdapter.SalesReturnViewHolder>() {

    /**
     * A single Gson instance, also used by the inner child adapter to parse propIds on every bind.
     */
    private val gson = Gson()

    /**
     * Inner so it can reuse the outer gson; detail supplies the price shown on every SKU row.
     */
    inner class ChildGoodsSkuAdapter(
        val context: Context,
        val children: List<CommonGoodsSku?>,
        private val detail: CommonGoodsDetail
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // A header row is added only when there are SKUs, so an empty list shows nothing at all;
        // for 3 SKUs the count is 4.
        override fun getItemCount() = if (children.isEmpty()) children.size else children.size + 1

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            when (viewHolder) {
                is ChildItemViewHolder -> {
                    // Position 0 is the header, so row positions are shifted by one: positions 1
                    // to 3 map to children 0 to 2.
                    val item = children[position - 1]

                    // A null item or null propIds leaves the list null, so no size branch below
                    // runs and the value views keep their layout text.
                    val mPropList = item?.propIds?.let {
                        gson.fromJson<List<PropidsItem?>>(
                            it,
                            object : TypeToken<List<PropidsItem>>() {}.type
                        )
                    }
                    // 规格属性
                    when (mPropList?.size) {
                        // Only sizes 1 to 3 are handled; a list of any other size leaves all three
                        // value views as they were.
                        1 -> {
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_1).text =
                                mPropList?.get(0)?.propvName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_2).visibility =
                                View.GONE
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_3).visibility =
                                View.GONE
                        }
                        2 -> {
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_1).text =
                                mPropList?.get(0)?.propvName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_2).text =
                                mPropList?.get(1)?.propvName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_3).visibility =
                                View.GONE
                        }
                        3 -> {
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_1).text =
                                mPropList?.get(0)?.propvName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_2).text =
                                mPropList?.get(1)?.propvName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_value_3).text =
                                mPropList?.get(2)?.propvName
                        }
                    }

                    // The price is the goods-level modifyPrice, identical on every SKU row; null
                    // shows as 0.00, and 12.5 shows as ￥12.50.
                    viewHolder.itemView.findViewById<TextView>(R.id.price_text).text =
                        "￥${String.format("%.2f", detail.modifyPrice ?: 0.0)}"

                    viewHolder.itemView.findViewById<TextView>(R.id.selected_num_text).text =
                        item?.selectedNum.toString()
                }
                else -> {
                    // Property names for the header come only from the first child's propIds, and
                    // are laid out with the same 1 to 3 size rule as the value cells.
                    val title = children[0]
                    val titleProps = title?.propIds?.let {
                        gson.fromJson<List<PropidsItem?>>(
                            it,
                            object : TypeToken<List<PropidsItem>>() {}.type
                        )
                    }
                    // 规格属性名称
                    when (titleProps?.size) {
                        1 -> {
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_1).text =
                                titleProps?.get(0)?.propName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_2).visibility =
                                View.GONE
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_3).visibility =
                                View.GONE
                        }
                        2 -> {
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_1).text =
                                titleProps?.get(0)?.propName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_2).text =
                                titleProps?.get(1)?.propName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_3).visibility =
                                View.GONE
                        }
                        3 -> {
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_1).text =
                                titleProps?.get(0)?.propName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_2).text =
                                titleProps?.get(1)?.propName
                            viewHolder.itemView.findViewById<TextView>(R.id.prop_name_3).text =
                                titleProps?.get(2)?.propName
                        }
                    }
                }
            }
        }

        // View type 0 from getItemViewType maps to the header layout; every other type inflates
        // the SKU row layout.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            0 -> {
                ChildTitleViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_purchase_return_child_list_title,
                        parent,
                        false
                    )
                )
            }
            else -> {
                ChildItemViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_purchase_return_child_list, parent, false
                    )
                )
            }
        }

        // Only position 0 is the header; the binder relies on this when it subtracts one for the
        // rows.
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> 0
                else -> 1
            }
        }
    }

    /**
     * Plain holders; the binder tells header from row by checking the holder class, not the view
     * type.
     */
    class ChildTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ChildItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SalesReturnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * One outer row per goods; SKUs are counted by each nested adapter.
     */
    override fun getItemCount() = list.size

    /**
     * Keeps the given list itself rather than a copy, so later removeItem calls also shrink the
     * caller's list.
     */
    fun replaceData(data: ArrayList<CommonGoodsDetail>) {
        list = data
        notifyDataSetChanged()
    }

    /**
     * The delete and edit listeners capture position at bind time, so rows must be rebound after
     * removals to keep it accurate.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SalesReturnViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.goodsName).text = item?.goodsName
            findViewById<TextView>(R.id.articleNumber).text =
                "${context.getString(R.string.goods_num)}${item?.articleNumber}"
            // 设置图片
            val url = item?.imageUrl
            // The tag is set to url just before being compared, so the comparison holds and the
            // branch turns on whether url is null or empty.
            findViewById<ImageView>(R.id.goods_pop_image).apply {
                setTag(R.id.goods_pop_image, url)
                if (getTag(R.id.goods_pop_image) == url && !url.isNullOrEmpty()) {
                    ImageLoader.loadImage(
                        findViewById(R.id.goods_pop_image),
                        "https://api.shop.example//img${imagePath(url)}",
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                } else {
                    // No url falls back to the placeholder, which also replaces any image left on
                    // a recycled view.
                    setImageResource(R.mipmap.no_picture)
                }
            }

            // 设置子集列表
            findViewById<RecyclerView>(R.id.sku_list).layoutManager =
                LinearLayoutManager(context)
            // Clearing the adapter first means a recycled row never keeps the previous goods'
            // SKUs; if the item is null the nested list stays empty.
            findViewById<RecyclerView>(R.id.sku_list).adapter = null

            if (item != null) {
                (item.orderViewGoodsSkuVO ?: emptyList<CommonGoodsSku?>()).let { skuList ->
                    findViewById<RecyclerView>(R.id.sku_list).adapter = ChildGoodsSkuAdapter(
                        context,
                        skuList.filter {
                            // Null entries and SKUs with null or zero count are dropped; counts of
                            // 2, 0 and null leave one SKU, shown as a header plus one row.
                            it?.selectedNum != null && it.selectedNum != 0
                        },
                        item
                    )
                }
            }
            // clickWithTrigger is the project's click helper; the position passed is the one from
            // the latest bind of this row.
            findViewById<ImageButton>(R.id.delete_image_btn).clickWithTrigger {
                delete(position)
            }
            findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
                edit(position, item)
            }
        }
    }

    /**
     * Every row uses the same layout; there is one view type for the outer list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesReturnViewHolder {
        return SalesReturnViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_return_list,
                parent,
                false
            )
        )
    }

    /**
     * 移除item
     * @param position 位置
     */
    fun removeItem(position: Int) {
        // Throws IndexOutOfBoundsException if position is outside the list.
        list.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from position onward so their button listeners pick up shifted
        // positions: removing index 1 from 5 goods leaves 4 and rebinds from index 1.
        notifyItemRangeChanged(position, itemCount)
    }
}
