/*
 * Backs a RecyclerView of stock warning rows, one WarningGoods per row. Each row shows the name,
 * article number, spec text, lower and upper stock limits, current SKU stock and a thumbnail.
 * replaceData clears or extends the public list and rebinds everything. Row clicks go to the
 * caller's itemClick.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.stock.WarningGoods
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.recordImageUrl
import com.melbebex.jxcapp.jxc.common.showExpiredTip

import core.base.app.utils.image.ImageLoader
import core.base.app.utils.math.MoneyUtil

import kotlinx.android.synthetic.main.item_stock_warning_list.view.*

class StockWarningListAdapter(
    private val context: Context,
    var list: MutableList<WarningGoods?> = mutableListOf(),
    private val itemClick: (WarningGoods?) -> Unit
) : RecyclerView.Adapter<StockWarningListAdapter.WarningViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viwHolder: WarningViewHolder, position: Int) {
        val item = list[position]
        viwHolder.itemView.apply {
            goods_name_text.text = item?.goodsName
            goods_num_text.text = "${context.getString(R.string.goods_num)}${item?.articlenumber}"
            format_text.text = item?.propstring
            // A missing limit shows as 0 rather than blank.
            stock_low_text.text = (item?.lowerStock ?: 0).toString()
            stock_high_num_text.text = (item?.upperStock ?: 0).toString()
            // SKU stock above 9999 is shown in ten-thousands with a w suffix, capped at 99+w. For
            // example, 25,000,000 divides to 2500 and shows 99+w.
            stock_num_text.text =
                if ((item?.goodsSkuStock ?: 0) > 9999) {
                    val temp = MoneyUtil.divide(item?.goodsSkuStock ?: 0, 10000, 0)
                    if (temp > 99)
                        "99+w"
                    else "${temp}+w"
                } else {
                    item?.goodsSkuStock ?: 0
                }.toString()
            // A null or empty path leaves the no_picture image. Otherwise the path is joined to a
            // fixed host with a 200 by 200 resize query.
            warning_picture_image.setTag(R.id.warning_picture_image, item?.imageurl)
            if (warning_picture_image.getTag(R.id.warning_picture_image) == item?.imageurl &&
                item?.imageurl.isNullOrEmpty().not()
            ) {
                recordImageUrl(item?.imageurl)
                ImageLoader.load(
                    warning_picture_image,
                    "https://goods-images.example${item?.imageurl}?x-oss-process=image/resize,m_lfit,h_200,w_200",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                warning_picture_image.setImageResource(R.mipmap.no_picture)
            }
            // The click goes through clickCheckServiceExpiresAndPermission with the id 查看商品, and
            // showExpiredTip runs as the expired action.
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

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): WarningViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_stock_warning_list, p0, false)
        return WarningViewHolder(
            view
        )
    }

    // isRefresh true replaces the contents, and false appends a page. The incoming items are
    // non-null, though the list itself holds nullable entries.
    fun replaceData(data: List<WarningGoods>, isRefresh: Boolean) {
        if (isRefresh)
            list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    class WarningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
