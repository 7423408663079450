/*
 * Shows a list of purchase goods, each row with name, article number, image, delete and edit
 * buttons, and a nested list of the SKUs that have a nonzero selected quantity. When a row is
 * bound, the outer adapter gives it a fresh SkuAdapter with the filtered SKUs and the parent
 * goods. That inner list starts with a title row of property names taken from the first SKU,
 * followed by one row per SKU with property values, price and quantity. Property lists come from
 * parsing each SKU's propIds JSON with the shared gson. Taps go back to the caller through
 * clickListener, while setData and removeItem change the backing list and notify the view.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.lib.core.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_purchase_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_list.view.*

class PurchaseListAdapter(
    private val context: Context,
    private val goodsList: ArrayList<CommonGoodsDetail?> = ArrayList(),
    private val clickListener: (goods: CommonGoodsDetail?, clickType: PurClickType, position: Int) -> Unit
) :
    RecyclerView.Adapter<PurchaseListAdapter.PurchaseViewHolder>() {

    // One Gson instance, shared by this adapter and by every SkuAdapter (an inner class), parses
    // the propIds JSON.
    private val gson = Gson()

    override fun getItemCount(): Int = goodsList.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PurchaseViewHolder, position: Int) {
        val goods: CommonGoodsDetail? = goodsList[position]

        holder.itemView.apply {
            goods_name_text.text = goods?.goodsName
            goods_num_text.text = "${context.getString(R.string.goods_num)}${goods?.articleNumber}"
            delete_image_btn.clickWithTrigger {
                // The position passed here is the one captured when this row was bound.
                clickListener(goods, PurClickType.DELETE, position)
            }
            edit_image_btn.clickWithTrigger {
                clickListener(goods, PurClickType.EDIT, position)
            }

            sku_recycler.layoutManager = LinearLayoutManager(context)
            // The adapter is cleared first, so a recycled row whose new goods has no SKU list does
            // not keep the previous goods' SKUs.
            sku_recycler.adapter = null
            goods?.orderViewGoodsSkuVO?.let {
                // Only SKUs with a selected quantity are shown
                val listItems = arrayListOf<CommonGoodsSku?>().apply {
                    it.forEach { sku ->
                        if (sku?.selectedNum != null && sku.selectedNum != 0) {
                            this.add(sku)
                        }
                    }
                }
                // An empty filtered list still gets an adapter, and that adapter then reports zero
                // rows, so no title appears.
                sku_recycler.adapter = SkuAdapter(context, listItems, goods)
            }

            val url = goods?.imageUrl
            // The URL is stored as a tag under the image view's own id.
            goods_pop_image.setTag(R.id.goods_pop_image, url)
            if (goods_pop_image.getTag(R.id.goods_pop_image) == url && !url.isNullOrEmpty()) {
                checkImageUrl(url)
                // The relative image path is appended to a fixed base address, and the same
                // placeholder is used while loading and on error.
                ImageLoader2.load(
                    goods_pop_image,
                    "https://media.example//img$url",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                // With a null or empty URL the placeholder is set explicitly, so a recycled row
                // never shows an earlier goods' image.
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }
        }
    }

    fun removeItem(position: Int) {
        goodsList.removeAt(position)
        notifyItemRemoved(position)
        // Rows from position onward are rebound so their click lambdas capture their new indexes;
        // for example, removing index 1 of 4 moves the old row 2 to index 1 and rebinds it with
        // position 1.
        notifyItemRangeChanged(position, itemCount)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PurchaseViewHolder {
        return PurchaseViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_list,
                parent,
                false
            )
        )
    }

    // With clear true the list is replaced, and with false the data is appended; either way the
    // whole list is refreshed.
    fun setData(data: ArrayList<CommonGoodsDetail?>, clear: Boolean = true) {
        if (clear) {
            goodsList.clear()
        }
        goodsList.addAll(data)
        notifyDataSetChanged()
    }

    class PurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class SkuAdapter(
        private val context: Context,
        private val skus: List<CommonGoodsSku?>,
        private val goods: CommonGoodsDetail
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // An extra header row is added only when there is at least one SKU, so 3 SKUs give 4
            // rows and 0 SKUs give 0 rows.
            return if (skus.isEmpty()) skus.size else skus.size + 1
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ChildViewHolder) {
                // 属性
                val sku = skus[position - 1]
                val prop: List<PropidsItem?>? =
                    sku?.propIds?.let { gson.fromJson(it, object : TypeToken<List<PropidsItem?>>() {}.type) }
                holder.itemView.apply {
                    // At most three property values are shown; a null list or any other size
                    // matches no branch and leaves the views unchanged.
                    when (prop?.size) {
                        1 -> {
                            prop_name_1.text = prop?.get(0)?.propvName
                            prop_name_2.visibility = View.GONE
                            prop_name_3.visibility = View.GONE
                        }
                        2 -> {
                            prop_name_1.text = prop?.get(0)?.propvName
                            prop_name_2.text = prop?.get(1)?.propvName
                            prop_name_3.visibility = View.GONE
                        }
                        3 -> {
                            prop_name_1.text = prop?.get(0)?.propvName
                            prop_name_2.text = prop?.get(1)?.propvName
                            prop_name_3.text = prop?.get(2)?.propvName
                        }
                    }

                    // 进货价格
                    purchase_price_text.text =
                        "￥${String.format("%.2f", goods.modifyPrice ?: goods.costPrice ?: 0.0)}"

                    // 进货数量
                    purchase_num_text.text = "${sku?.selectedNum ?: 0}"
                }
            } else {
                // The header uses the first SKU's propName values as column titles.
                val sku = skus[0]
                val prop: List<PropidsItem?>? =
                    sku?.propIds?.let { gson.fromJson(it, object : TypeToken<List<PropidsItem?>>() {}.type) }
                holder.itemView.apply {
                    when (prop?.size) {
                        1 -> {
                            title_name_1.text = prop?.get(0)?.propName
                            title_name_2.visibility = View.GONE
                            title_name_3.visibility = View.GONE
                        }
                        2 -> {
                            title_name_1.text = prop?.get(0)?.propName
                            title_name_2.text = prop?.get(1)?.propName
                            title_name_3.visibility = View.GONE
                        }
                        3 -> {
                            title_name_1.text = prop?.get(0)?.propName
                            title_name_2.text = prop?.get(1)?.propName
                            title_name_3.text = prop?.get(2)?.propName
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // getItemViewType returns 0 only for position 0, and that type inflates the title
            // layout.
            return if (viewType == 0) {
                TitleViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_purchase_child_list_title,
                        parent,
                        false
                    )
                )
            } else {
                ChildViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_purchase_child_list,
                        parent,
                        false
                    )
                )
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // This tells clickListener which button on a goods row was tapped.
    enum class PurClickType {
        DELETE, EDIT
    }
}
