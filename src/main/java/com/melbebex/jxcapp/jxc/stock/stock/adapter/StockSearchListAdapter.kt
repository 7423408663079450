/*
 * Backs a RecyclerView of goods search results, one GoodsBean per row, showing name, article
 * number, retail and cost price, stock, total sales and a thumbnail. Pages arrive through
 * replaceData, which replaces or extends the shared list and then rebinds every row. Row clicks
 * reach the caller's itemClick. Null entries are allowed and show zero or placeholder values.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsBean
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.getPermission
import com.melbebex.jxcapp.jxc.common.recordImageUrl
import com.melbebex.jxcapp.jxc.common.showExpiredTip

import core.base.app.utils.image.ImageLoader
import core.base.app.utils.math.MoneyUtil

import kotlinx.android.synthetic.main.item_stock_search_list.view.*

class StockSearchListAdapter(
    private val context: Context,
    private val list: MutableList<GoodsBean?> = mutableListOf(),
    private val itemClick: (GoodsBean?) -> Unit
) : RecyclerView.Adapter<StockSearchListAdapter.SearchViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SearchViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.apply {
            goods_name_text.text = item?.goodsName
            goods_num_text.text = "${context.getString(R.string.goods_num)}${item?.articlenumber}"
            // Prices get the fullwidth yuan sign and two decimals in the default locale; a missing
            // price shows 0.00.
            sale_price_text.text = "\uFFE5${String.format("%.2f", item?.retailPrice ?: 0.0)}"
            // Cost price appears only when the 成本价 permission reports true; otherwise it is masked
            // as ***.
            if (getPermission("成本价").boolean)
                cost_text_view.text = "\uFFE5${String.format("%.2f", item?.costPrice ?: 0.0)}"
            else
                cost_text_view.text = "***"
            // Counts above 9999 are shown in ten-thousands with a w suffix, capped at 99+w. For
            // example, 1,500,000 divides to 150, which is over 99, so the row shows 99+w, while
            // 9999 shows as is.
            stock_num_text.text =
                if ((item?.goodsStock ?: 0) > 9999) {
                    val temp = MoneyUtil.divide(item?.goodsStock ?: 0, 10000, 0)
                    if (temp > 99)
                        "99+w"
                    else "${temp}+w"
                } else {
                    item?.goodsStock ?: 0
                }.toString()
            // Uses the same abbreviation as stock, but with an uppercase W.
            sale_num_text.text =
                if ((item?.goodsTotalsales ?: 0) > 9999) {
                    val temp = MoneyUtil.divide(item?.goodsTotalsales ?: 0, 10000, 0)
                    if (temp > 99)
                        "99+W"
                    else "${temp}+W"
                } else {
                    item?.goodsTotalsales ?: 0
                }.toString()
            // The image path is kept as a tag under the view's own id. A null or empty path shows
            // the no_picture image instead of loading.
            picture_image.setTag(R.id.picture_image, item?.imageurl)
            if (picture_image.getTag(R.id.picture_image) == item?.imageurl &&
                item?.imageurl.isNullOrEmpty().not()
            ) {
                recordImageUrl(item?.imageurl)
                // The relative path is joined to a fixed host with a query for a fit within 200 by
                // 200; no_picture serves as both placeholder and error image.
                ImageLoader.load(
                    picture_image,
                    "https://goods-images.example${item?.imageurl}?x-oss-process=image/resize,m_lfit,h_200,w_200",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                picture_image.setImageResource(R.mipmap.no_picture)
            }
            // The normal action invokes itemClick with the id 查看商品, and showExpiredTip is passed
            // as the expired action.
            root_layout.clickCheckServiceExpiresAndPermission({
                itemClick.invoke(item)
            },
                expiredAction = {
                    context.showExpiredTip()
                },
                outStockId = "查看商品"
            )
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): SearchViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_stock_search_list, p0, false)
        return SearchViewHolder(
            view
        )
    }

    // With isRefresh true the list is cleared first, so the data replaces it; with false the data
    // is appended as a further page.
    fun replaceData(data: List<GoodsBean?>, isRefresh: Boolean) {
        if (isRefresh)
            list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
