/*
 * Lists goods to pick for a sales return, showing each item's return price and the quantity chosen
 * so far. These values come from selectedDetails on every bind, or from updateGoodsItem, which
 * writes one detail into its matching row and redraws only that row. In both paths the quantity is
 * the sum of selectedNum over the detail's SKUs, and the price is its modifyPrice; both are
 * written onto the CommonGoodsBean itself. setGoods replaces or appends rows, and taps go to
 * itemClick.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import app.glide.ImageLoader

class SalesReturnSelectGoodsAdapter(
    private val context: Context,
    private val selectedDetails: List<CommonGoodsDetail?>?,
    private var list: MutableList<CommonGoodsBean?> = mutableListOf(),
    private val itemClick: (CommonGoodsBean?) -> Unit
) : RecyclerView.Adapter<SalesReturnSelectGoodsAdapter.SalesReturnSelectGoodsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesReturnSelectGoodsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_purchase_select_goods_list, parent, false)
        return SalesReturnSelectGoodsViewHolder(view)
    }
    fun setGoods(data: List<CommonGoodsBean>, isRefresh: Boolean) {
        // isRefresh true replaces the rows; false appends a further page.
        if (isRefresh) list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }
    override fun getItemCount() = list.size
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SalesReturnSelectGoodsViewHolder, position: Int) {
        val item = list[position]
        // Take the selected quantity and return price from the matching selected details
        if (!selectedDetails.isNullOrEmpty()) {
            for (selectedDetail in selectedDetails) {
                if (selectedDetail?.goodsId == item?.goodsId) {
                    item?.selectedNum =
                        selectedDetail?.orderViewGoodsSkuVO?.sumOf { sku -> sku?.selectedNum ?: 0 } ?: 0
                    // modifyPrice may be null, which the price line below shows as "￥0.00".
                    item?.retailPrice = selectedDetail?.modifyPrice
                }
            }
        }
        with(viewHolder.itemView) {
            findViewById<TextView>(R.id.tv_goods_name).text = item?.goodsName
            findViewById<TextView>(R.id.tv_article_no).text =
                context.getString(R.string.goods_num) + item?.articleNumber
            findViewById<TextView>(R.id.tv_price_prefix).text = "退货价："
            findViewById<TextView>(R.id.tv_price).text = "￥" + String.format("%.2f", item?.retailPrice ?: 0.0)
            findViewById<TextView>(R.id.tv_return_num_prefix).text = "需退货："
            // Shows "null" when selectedNum is null.
            findViewById<TextView>(R.id.tv_return_num).text = "${item?.selectedNum}"
            // isShelf equal to 0 shows tv_purchased; any other value, or null, hides it.
            findViewById<TextView>(R.id.tv_purchased).visibility = if (item?.isShelf == 0) View.VISIBLE else View.GONE
            val imgUrl = item?.imageUrl
            with(findViewById<ImageView>(R.id.select_goods_image)) {
                setTag(R.id.select_goods_image, imgUrl)
                // A null or empty imageUrl falls back to no_picture; otherwise the image path is
                // appended to the fixed host prefix.
                if (getTag(R.id.select_goods_image) == imgUrl && !imgUrl.isNullOrEmpty()) {
                    ImageLoader.load(
                        this,
                        "https://api.store.example//img" + imgUrl.toImagePath(),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                } else {
                    setImageResource(R.mipmap.no_picture)
                }
            }
            findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
                itemClick(item)
            }
        }
    }

    class SalesReturnSelectGoodsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    fun updateGoodsItem(detail: CommonGoodsDetail?) {
        /**
         * A null detail or null SKU list gives 0, which resets the row to zero selected.
         */
        val num = detail?.orderViewGoodsSkuVO?.sumOf { skuItem -> skuItem?.selectedNum ?: 0 } ?: 0
        /**
         * This local list shadows the adapter's list, and only the first goods with this goodsId
         * is updated. With no match, nothing changes.
         */
        val list = list.filter { it?.goodsId == detail?.goodsId }
        if (list.isNotEmpty()) {
            list[0].apply {
                this?.selectedNum = num
                this?.retailPrice = detail?.modifyPrice
            }
            // The position is found in the full adapter list by calling indexOf on the matched
            // element.
            notifyItemChanged(this.list.indexOf(list[0]))
        }
    }
}
