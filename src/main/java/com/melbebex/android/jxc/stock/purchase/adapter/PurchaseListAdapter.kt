/*
 * Shows a purchase list in which each row holds a goods name, an article number, an image, delete
 * and edit buttons, and a nested list of the SKUs chosen for that goods. The outer adapter binds
 * each CommonGoodsDetail, filters its SKUs and hands them to a fresh ChildSkuAdapter. That child
 * adapter puts a title row at position 0, built from the first SKU's parsed prop names, and one
 * row per SKU after it. Delete and edit taps go back to the owner through the click callback,
 * which then updates the list with replaceData or removeItem.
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
import com.melbebex.android.jxc.common.imagePath
import com.google.gson.Gson
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_list.view.*
import com.google.gson.reflect.TypeToken

/**
 * The click callback gets the row's item, which button was tapped and the position the row had
 * when it was last bound.
 */
class PurchaseListAdapter(
    val context: Context,
    val list: ArrayList<CommonGoodsDetail> = ArrayList(),
    private val click: ((item: CommonGoodsDetail?, type: PurClickType, position: Int) -> Unit)
) : RecyclerView.Adapter<PurchaseListAdapter.ItemViewHolder>() {

    /**
     * One Gson instance shared by every ChildSkuAdapter, because the inner class reads it to parse
     * each SKU's propIds JSON.
     */
    private val gson = Gson()

    /**
     * Tells the callback which of the two row buttons fired.
     */
    enum class PurClickType {
        DELETE, EDIT
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.apply {
            tv_purchase_goods_name.text = item?.goodsName

            tv_purchase_goods_num.text =
                context.getString(R.string.goods_num) + item?.articleNumber

            //删除采购商品
            delete_image_btn.clickWithTrigger {
                click.invoke(item, PurClickType.DELETE, position)
            }
            //编辑采购商品
            edit_image_btn.clickWithTrigger {
                click.invoke(item, PurClickType.EDIT, position)
            }

            // The nested list gets a new layout manager on every bind, since the row view may be
            // recycled from another item.
            rv_purchase_goods_item.layoutManager = LinearLayoutManager(this.context)
            // Clearing the adapter first stops a recycled row from showing the last item's SKUs
            // when this item or its SKU list is null.
            rv_purchase_goods_item.adapter = null
            item?.apply {
                orderViewGoodsSkuVO?.apply {
                    val skuList = ArrayList<CommonGoodsSku>()
                    forEach {
                        // Only SKUs with a non-null, non-zero selectedNum are shown; for
                        // selectedNum values 2, 0 and null, one SKU is kept and the child list
                        // shows two rows, the title and that SKU.
                        if (it?.selectedNum != null && it.selectedNum != 0) {
                            skuList.add(it)
                        }
                    }
                    rv_purchase_goods_item.adapter = ChildSkuAdapter(context, skuList, item)
                }
            }

            //加载图片
            val goodsImg = item?.imageUrl
            goods_pop_image.setTag(R.id.goods_pop_image, goodsImg)
            // The image is loaded only for a non-empty URL; a null or empty URL shows the
            // placeholder instead.
            if (goods_pop_image.getTag(R.id.goods_pop_image) == goodsImg
                && !goodsImg.isNullOrEmpty()
            ) {
                ImageLoader.loadImage(
                    goods_pop_image,
                    "https://api.example//img${imagePath(goodsImg)}",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_purchase_list, parent,
            false
        )
        return ItemViewHolder(view)
    }

    /**
     * 子商品装载器
     */
    inner class ChildSkuAdapter(
        private val context: Context,
        private val children: List<CommonGoodsSku?>,
        private val detail: CommonGoodsDetail
    ) :
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            // The view type alone picks the branch: holders created for position 0 are
            // TitleViewHolder and all others are ChildSkuViewHolder.
            val isItem = viewHolder is ChildSkuViewHolder
            if (isItem) {
                // Row positions are shifted by one for the title row, so position 1 maps to
                // children[0].
                val item = children[position - 1]
                //解析商品属性展示
                val propList = if (item?.propIds != null) {
                    gson.fromJson<List<PropidsItem?>>(
                        item.propIds!!,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                } else {
                    null
                }
                viewHolder.itemView.apply {
                    // Only lists of one to three props are handled; any other size, including a
                    // null list, leaves the three text views as they were.
                    when (propList?.size) {
                        1 -> {
                            tv_pro_vname_1.text = propList?.get(0)?.propvName
                            tv_pro_vname_2.visibility = View.GONE
                            tv_pro_vname_3.visibility = View.GONE
                        }
                        2 -> {
                            tv_pro_vname_1.text = propList?.get(0)?.propvName
                            tv_pro_vname_2.text = propList?.get(1)?.propvName
                            tv_pro_vname_3.visibility = View.GONE
                        }
                        3 -> {
                            tv_pro_vname_1.text = propList?.get(0)?.propvName
                            tv_pro_vname_2.text = propList?.get(1)?.propvName
                            tv_pro_vname_3.text = propList?.get(2)?.propvName
                        }
                    }
                    // The price comes from the parent goods, not the SKU: modifyPrice if set, else
                    // costPrice, else 0.00, with two decimals, so 12.5 shows as ￥12.50.
                    tv_pur_price.text = "￥${String.format("%.2f", detail.modifyPrice
                        ?: detail.costPrice ?: 0.00)}"
                    tv_pur_num.text = "${item?.selectedNum ?: 0}"
                }
            } else {
                // The header takes its prop names from the first SKU alone, so every SKU in the
                // list is shown under that SKU's prop titles.
                val child = children[0]
                //解析表头属性
                val propList = if (child?.propIds != null)
                    gson.fromJson<List<PropidsItem?>>(
                        child.propIds!!,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                else null

                viewHolder.itemView.apply {
                    when (propList?.size) {
                        1 -> {
                            tv_pro_vname_1_title.text = propList?.get(0)?.propName

                            tv_pro_vname_2_title.visibility = View.GONE
                            tv_pro_vname_3_title.visibility = View.GONE
                        }
                        2 -> {
                            tv_pro_vname_1_title.text = propList?.get(0)?.propName
                            tv_pro_vname_2_title.text = propList?.get(1)?.propName
                            tv_pro_vname_3_title.visibility = View.GONE
                        }
                        3 -> {
                            tv_pro_vname_1_title.text = propList?.get(0)?.propName
                            tv_pro_vname_2_title.text = propList?.get(1)?.propName
                            tv_pro_vname_3_title.text = propList?.get(2)?.propName
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_purchase_child_list_title, parent,
                    false
                )
                TitleViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_purchase_child_list, parent,
                    false
                )
                ChildSkuViewHolder(view)
            }
        }

        /**
         * An empty list gives 0 rows so no lone header appears; three SKUs give four rows.
         */
        override fun getItemCount(): Int {
            // 有子商品时多出一行表头
            return if(children.isEmpty())
                children.size
            else
                children.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 means the title layout and type 1 the SKU row layout, as onCreateViewHolder
            // expects.
            return if (position == 0) 0 else 1
        }
    }

    class TitleViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    class ChildSkuViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    /**
     * 数据替换
     */
    fun replaceData(data: ArrayList<CommonGoodsDetail>, replace: Boolean = true) {
        /**
         * With replace set to false the new data is appended after the current rows rather than
         * replacing them.
         */
        if (replace) list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
        // The count is read after the removal, and rebinding from the removed position onward
        // gives the later rows new click lambdas with their shifted positions.
        notifyItemRangeChanged(position, itemCount)
    }
}
