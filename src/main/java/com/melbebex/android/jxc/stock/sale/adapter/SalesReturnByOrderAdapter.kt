/*
 * Shows the goods lines of a sales order that were picked for return. Each outer row shows a goods
 * name, article number and image, and nests a child RecyclerView that lists only the SKUs whose
 * return quantity is non-zero. Row deletes and edits go back to the caller through the delete and
 * edit callbacks, which get the row position. The caller then replaces rows with setData or drops
 * one with removeItem. The inner ChildAdapter keeps row 0 as a property-title header and shifts
 * SKU rows down by one, and both parse each SKU's propIds JSON with the shared gson.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import com.google.gson.Gson
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_return_list.view.*
import com.google.gson.reflect.TypeToken

/**
 * 根据销售单创建销售退货单商品列表适配器
 */
class SalesReturnByOrderAdapter(
        private val context: Context,
        private val delete: (Int) -> Unit,
        private val edit: (Int, SalesOrderDetailGoodsList) -> Unit,
        private var list: List<SalesOrderDetailGoodsList> = ArrayList()
) : RecyclerView.Adapter<SalesReturnByOrderAdapter.ItemViewHolder>() {

    /**
     * Shared by every ChildAdapter, since it is an inner class, to parse propIds JSON.
     */
    private val gson = Gson()

    override fun getItemCount(): Int = list.size

    /**
     * 外部添加单据详情数据
     */
    fun setData(data: List<SalesOrderDetailGoodsList>) {
        // Keeps the given list object itself, so removeItem later changes the caller's list in
        // place.
        this.list = data
        notifyDataSetChanged()
    }

    fun getData() = list

    /**
     * 移除指定索引数据项
     */
    fun removeItem(index: Int) {
        (list as MutableList<SalesOrderDetailGoodsList>).removeAt(index)
        notifyItemRemoved(index)
        // Rebinds the rows after the removed one so that the position captured in their click
        // handlers matches their new index. For example, removing index 1 of four rows moves old
        // rows 2 and 3 to 1 and 2.
        notifyItemRangeChanged(index, itemCount)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = list[position]

        with(viewHolder.itemView) {
            tvGoodsName.text = item?.goodsName
            tvGoodsCode.text = context.getString(R.string.goods_num) + item?.articleNumber

            val imageUrl = item?.imageUrl
            goods_pop_image.setTag(R.id.goods_pop_image, imageUrl)
            // The picture loads only when imageUrl is non-empty. Otherwise the placeholder is set
            // directly, so a recycled view never keeps another row's picture.
            if (goods_pop_image.getTag(R.id.goods_pop_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                // The relative path is passed through toImagePath and appended to a fixed host.
                // The same placeholder is used while loading and on error.
                ImageLoader.loadImage(
                        goods_pop_image,
                        "https://api.shop.example//img${
                            toImagePath(
                                    imageUrl
                            )
                        }",
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                )
            } else {
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }

            rvChild.layoutManager = LinearLayoutManager(context)

            // 只显示退货数量不为 0 的货品
            item?.purchaseOrderViewGoodsSkuVO?.let {
                // A null SKU or a null returnNum counts as 0 and is hidden. For example,
                // quantities [2, 0, null] keep only the first SKU.
                val data = it.filter { child -> (child?.returnNum ?: 0) != 0 }
                rvChild.adapter = ChildAdapter(context, data, item)
            } ?: run {
                // Clears any adapter left from a recycled row when this item has no SKU list.
                rvChild.adapter = null
            }

            delete_image_btn.clickWithTrigger {
                // Uses the position captured at bind time, which stays correct because removeItem
                // rebinds the shifted rows.
                delete(position)
            }

            edit_image_btn.clickWithTrigger {
                edit(position, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = ItemViewHolder(
            LayoutInflater.from(context)
                    .inflate(R.layout.item_purchase_return_list, parent, false)
    )

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Lists the SKUs of one goods line. An empty list gives no rows at all, not even a header,
     * while three SKUs give four rows. detail is the parent goods line, whose price is shown on
     * every SKU row.
     */
    inner class ChildAdapter(private val context: Context,
                             private val children: List<SalesOrderDetailGoodsSku?>,
                             private val detail: SalesOrderDetailGoodsList) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // 有数据时第一行为属性标题
        override fun getItemCount(): Int = if (children.isEmpty()) children.size else (children.size + 1)

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // SKU rows start at position 1, so position 1 maps to children[0].
            if (viewHolder is ChildViewHolder) {
                // 实体货品
                val item = children[position - 1]
                // A null propIds leaves propvNames null. In that case, or with zero or more than
                // three properties, no branch below runs and the views keep their inflated or
                // recycled state.
                val propvNames = item?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }

                with(viewHolder.itemView) {
                    // The property count decides how many attribute columns are filled, and the
                    // unused columns are hidden.
                    when (propvNames?.size) {
                        1 -> {
                            tvAttrOne.text = propvNames?.get(0)?.propvName
                            tvAttrTwo.visibility = View.GONE
                            tvAttrThree.visibility = View.GONE
                        }
                        2 -> {
                            tvAttrOne.text = propvNames?.get(0)?.propvName
                            tvAttrTwo.text = propvNames?.get(1)?.propvName
                            tvAttrThree.visibility = View.GONE
                        }
                        3 -> {
                            tvAttrOne.text = propvNames?.get(0)?.propvName
                            tvAttrTwo.text = propvNames?.get(1)?.propvName
                            tvAttrThree.text = propvNames?.get(2)?.propvName
                        }
                    }

                    // The price comes from the parent line rather than the SKU, so every SKU row
                    // shows the same unit price. A null price shows as 0.0.
                    val price=detail.goodsShareEquallyPrice?:0.0


                    // Formats to two decimals, so 12.5 becomes ￥12.50.
                    tvGoodsUnitPrice.text="￥"+String.format("%.2f",price)
                    // Shows the return quantity, and a null quantity shows as the text null.
                    tvGoodsUnit.text = "${item?.returnNum}"
                }
            } else {
                // 属性标题
                val item = children[0]
                // The header takes its column names only from the first SKU.
                val propNames = item?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }

                with(viewHolder.itemView) {
                    // Uses propName, the property name, where SKU rows use propvName, the property
                    // value.
                    when (propNames?.size) {
                        1 -> {
                            tvAttrOneTitle.text = propNames?.get(0)?.propName
                            tvAttrTwoTitle.visibility = View.GONE
                            tvAttrThreeTitle.visibility = View.GONE
                        }

                        2 -> {
                            tvAttrOneTitle.text = propNames?.get(0)?.propName
                            tvAttrTwoTitle.text = propNames?.get(1)?.propName
                            tvAttrThreeTitle.visibility = View.GONE
                        }

                        3 -> {
                            tvAttrOneTitle.text = propNames?.get(0)?.propName
                            tvAttrTwoTitle.text = propNames?.get(1)?.propName
                            tvAttrThreeTitle.text = propNames?.get(2)?.propName
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 is produced only for position 0, see getItemViewType.
            return if (viewType == 0) {
                TitleViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_purchase_return_child_list_title, parent, false))
            } else {
                ChildViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_purchase_return_child_list, parent, false))
            }
        }

        // Only the first row is the header, and every other row is a SKU.
        override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    }

    /**
     * These holders keep no fields, and the views are reached through synthetic properties on
     * itemView.
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class ChildViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
