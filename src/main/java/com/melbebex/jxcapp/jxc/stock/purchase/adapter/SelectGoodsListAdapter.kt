/*
 * Lists goods that can be picked for a purchase, with name, article number, purchase price,
 * purchase quantity, an off-shelf label and an image, and passes a tapped item to itemClick. Each
 * bind first copies quantity and price from selectedDetails onto the matching goods bean. It
 * writes into the bean itself, so those values stay in the goods list. addGoods replaces or
 * extends the list and redraws every row. refreshSelectedNum updates one entry from a single
 * detail and redraws only that row.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.util.image.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsBean
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * selectedDetails may be null or empty, in which case binding skips the sync and shows the beans'
 * own values.
 */
class SelectGoodsListAdapter(
    private val context: Context,
    private val selectedDetails: ArrayList<CommonGoodsDetail>?,
    private var goods: MutableList<CommonGoodsBean> = mutableListOf(),
    private val itemClick: (item: CommonGoodsBean) -> Unit
) :
    RecyclerView.Adapter<SelectGoodsListAdapter.SelectGoodsViewHolder>() {
    override fun getItemCount(): Int {
        return goods.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        viewHolder: SelectGoodsViewHolder,
        position: Int
    ) {
        val bean = goods[position]
        //同步已选商品的数量和采购价
        if (!selectedDetails.isNullOrEmpty()) {
            // Every detail with the same goodsId writes to the bean, so when several match, the
            // last one wins. For example, SKU counts 2, 3 and null give selectedNum 5, and a
            // detail with no SKU list gives 0. costPrice takes modifyPrice even when that is null.
            selectedDetails.forEach {
                if (it?.goodsId == bean?.goodsId) {
                    bean?.selectedNum = it?.orderViewGoodsSkuVO?.sumOf { sku -> sku?.selectedNum ?: 0 } ?: 0
                    bean?.costPrice = it?.modifyPrice
                }
            }
        }
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.goods_name_text).text = bean?.goodsName
            // The label comes from the goods_num string resource, followed by the article number.
            findViewById<TextView>(R.id.goods_num_text).text =
                context.getString(
                    R.string.goods_num
                ) + bean?.articleNumber
            findViewById<TextView>(R.id.price_name_text).text = "采购价："
            findViewById<TextView>(R.id.price_text).text = "￥" + String.format(
                "%.2f",
                bean?.costPrice ?: 0.0
            )
            findViewById<TextView>(R.id.num_name_text).text = "采购数："
            findViewById<TextView>(R.id.purchase_num).text = bean?.selectedNum.toString()
            // isShelf 0 shows isShelf_text; any other value hides it, which resets recycled rows.
            when (bean?.isShelf) {
                0 -> {
                    findViewById<TextView>(R.id.isShelf_text).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<TextView>(R.id.isShelf_text).visibility = View.GONE
                }
            }
            findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
                itemClick.invoke(bean)
            }

            val url = bean?.imageUrl
            val imageView = findViewById<ImageView>(R.id.select_goods_image)
            //重点是getTag（id）和setTag（id）要与imageView.setTag（id,imageUrl）对应
            imageView.setTag(R.id.select_goods_image, url)
            // Only a non-empty path is loaded, after the fixed image prefix. Otherwise no_picture
            // is shown, so a recycled row drops the previous item's image.
            if (imageView.getTag(R.id.select_goods_image) == url && !url.isNullOrEmpty()) {
                checkImageUrl(url)
                ImageLoader.load(
                    imageView,
                    "https://media.store.example//img" + url,
                    errorImage = R.mipmap.no_picture,
                    placeholder = R.mipmap.no_picture
                )
            } else {
                findViewById<ImageView>(R.id.select_goods_image).setImageResource(
                    R.mipmap.no_picture
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectGoodsViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.item_purchase_select_goods_list,
            parent, false
        )
        return SelectGoodsViewHolder(
            view
        )
    }

    class SelectGoodsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * With clearData true the goods are replaced; with false they are appended. Every row is then
     * redrawn.
     */
    fun addGoods(
        data: MutableList<CommonGoodsBean>,
        clearData: Boolean
    ) {
        if (clearData) {
            goods.clear()
        }
        goods.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 刷新已经选择的商品数量
     * */
    fun refreshSelectedNum(detail: CommonGoodsDetail?) {
        // Adds up the SKU selected counts, treating a null count as 0. A null detail or a missing
        // SKU list yields 0.
        val selectedNum = detail?.orderViewGoodsSkuVO?.sumOf { it?.selectedNum ?: 0 } ?: 0
        // Only the first goods entry with the same goodsId is updated. If none matches, nothing
        // changes and no row is redrawn.
        goods.filter {
            it?.goodsId == detail?.goodsId
        }.run {
            if (this.isNotEmpty()) {
                this[0]?.selectedNum = selectedNum
                this[0]?.costPrice = detail?.modifyPrice
                // indexOf finds the entry's position so only that row rebinds. That rebind
                // reapplies selectedDetails, so a matching entry there overrides the values
                // written here.
                notifyItemChanged(goods.indexOf(this[0]))
            }
        }
    }
}
