/*
 * Lists goods for a purchase order and shows how many of each the user has picked and at what
 * price. Picked amounts live in details, one CommonGoodsDetail per goods with per-SKU counts.
 * onBindViewHolder folds the matching detail into the row's bean before drawing it, and
 * updateGoodsFromDetail does the same for one goods and refreshes only that row. updateGoods
 * replaces or appends rows, and taps go to itemClick with the row's bean.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.common.toImagePath
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_purchase_select_goods_list.view.*

class SelectGoodsListAdapter(
    val context: Context,
    val details: ArrayList<CommonGoodsDetail?>?,
    var list: MutableList<CommonGoodsBean?> = mutableListOf(),
    val itemClick: (CommonGoodsBean?) -> Unit
) : RecyclerView.Adapter<SelectGoodsListAdapter.SelectGoodsViewHolder>() {
    private val IMAGE_URL = "https://api.shop.example//img"

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SelectGoodsViewHolder, position: Int) {
        val bean = list[position]

        // Every detail whose goodsId equals the bean's is applied, so with duplicates the last one
        // wins. The bean itself is changed, so the summed count stays in list. For example, SKUs
        // with selectedNum 2, null and 3 give 5. costPrice takes modifyPrice even when it is null,
        // which then shows as ￥0.00.
        if (!details.isNullOrEmpty()) {
            details.forEach {
                if (it?.goodsId == bean?.goodsId) {
                    var selectNum = 0
                    it?.orderViewGoodsSkuVO?.forEach { detail ->
                        selectNum += detail?.selectedNum ?: 0
                    }
                    bean?.selectedNum = selectNum
                    bean?.costPrice = it?.modifyPrice
                }
            }
        }

        viewHolder.itemView.run {
            goods_name.text = bean?.goodsName
            tv_select_purchase_goods_list_article_num.text =
                context.getString(R.string.goods_num) + bean?.articleNumber
            tv_select_purchase_goods_list_buy_price_title.text = "采购价："
            tv_select_purchase_goods_list_buy_price.text =
                "￥" + String.format("%.2f", bean?.costPrice ?: 0.0)
            tv_select_purchase_goods_list_buy_num_title.text = "采购数："
            tv_select_purchase_goods_list_buy_num.text = "${bean?.selectedNum}"
            // Only isShelf of 0 shows the publish label. Any other value, or a null item, hides
            // it again on a reused row.
            if (bean?.isShelf == 0) {
                tv_publish.visibility = View.VISIBLE
            } else {
                tv_publish.visibility = View.GONE
            }

            // The listener is set again on each bind so a tap reports this row's bean.
            root_layout.clickWithTrigger {
                itemClick(bean)
            }
            val imageUrl = bean?.imageUrl
            // The image is loaded from the server only for a non-empty imageUrl. Otherwise the
            // placeholder clears any picture left on a recycled row.
            select_goods_image.setTag(R.id.select_goods_image, imageUrl)
            if (select_goods_image.getTag(R.id.select_goods_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                ImageLoader.load(
                    select_goods_image,
                    IMAGE_URL + imageUrl.toImagePath(),
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                select_goods_image.setImageResource(R.mipmap.no_picture)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectGoodsViewHolder {
        return SelectGoodsViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_select_goods_list,
                parent,
                false
            )
        )
    }

    // Passing clear=true replaces the rows and false appends, and all rows are then redrawn.
    fun updateGoods(data: List<CommonGoodsBean?>, clear: Boolean) {
        if (clear) {
            list.clear()
        }
        list.addAll(data)
        this.notifyDataSetChanged()
    }

    // Only the first bean with the detail's goodsId is updated. The rebind from notifyItemChanged
    // runs the details merge again, so if details holds an entry with that goodsId, its values
    // replace the ones set here.
    fun updateGoodsFromDetail(detail: CommonGoodsDetail?) {
        var selectNum = 0
        detail?.orderViewGoodsSkuVO?.forEach {
            selectNum += (it?.selectedNum ?: 0)
        }
        val filter = this.list.filter { it?.goodsId == detail?.goodsId }
        if (filter.isNotEmpty()) {
            val bean = filter[0]
            bean?.selectedNum = selectNum
            bean?.costPrice = detail?.modifyPrice
            this.notifyItemChanged(list.indexOf(bean))
        }
    }

    class SelectGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
