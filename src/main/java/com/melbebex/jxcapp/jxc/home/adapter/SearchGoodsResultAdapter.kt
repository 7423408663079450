/*
 * Binds search results to rows that show the name, the article number, the price to two decimals
 * and a picture. Taps go through clickCheckServiceExpiresAndPermission, which decides whether the
 * onItemClick callback gets the row's position and item or the no-permission tip is shown. Data
 * arrives through upDataList, which replaces or appends rows and then redraws them all.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.SearchResultItem
import com.melbebex.jxcapp.jxc.common.processImageUrl
import com.melbebex.jxcapp.jxc.common.showNoPermissionTip
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission

import e.e.a.a.i.c_2

/**
 * 查询商品搜索结果列表
 */
class SearchGoodsResultAdapter(private val context: Context, private val onItemClick: (position: Int, goodDetail: SearchResultItem?) -> Unit, var list: MutableList<SearchResultItem?> = mutableListOf()) :
    RecyclerView.Adapter<SearchGoodsResultAdapter.SearchGoodsViewHolder>() {

    /**
     * ViewHolder 实例
     */
    class SearchGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 创建视图
     */
    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): SearchGoodsViewHolder {
        return SearchGoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_goods_result_list, p0, false))
    }

    /**
     * 绑定数据
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SearchGoodsViewHolder, position: Int) {
        val item = list[position]

        viewHolder.itemView.apply {

            findViewById<TextView>(R.id.goods_name_text).text = item?.goodsName
            findViewById<AppCompatTextView>(R.id.goods_num_text).text = "${context.getString(R.string.goods_num)}${item?.articlenumber}"
            // A null retailPrice falls back to 0.00 and shows ￥0.00; 12.5 shows ￥12.50.
            findViewById<TextView>(R.id.sale_price_text).text = "￥${String.format("%.2f", item?.retailPrice ?: 0.00)}"

            val imageUrl = item?.imageurl

            // The current URL is stored on the image view under a tag keyed by its own id.
            findViewById<ImageView>(R.id.picture_image).setTag(R.id.picture_image, imageUrl)

            // A null or empty URL shows the no_picture placeholder, which also replaces a picture
            // left behind by a recycled row.
            if (findViewById<ImageView>(R.id.picture_image).getTag(R.id.picture_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                processImageUrl(imageUrl)
                // c_2.a receives the view, a URL built by appending imageUrl, and no_picture for
                // both resource arguments.
                c_2.a(findViewById<ImageView>(R.id.picture_image), "https://api.shop.example//img$imageUrl", R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                findViewById<ImageView>(R.id.picture_image).setImageResource(R.mipmap.no_picture)
            }

        }

        // The handlers capture the position and item of this bind. goodDetail wraps onItemClick,
        // noPermission wraps the tip, and the choice between them is made inside the check using
        // the 查看商品 tag.
        viewHolder.itemView.clickCheckServiceExpiresAndPermission(
            goodDetail = { onItemClick(position, item) },
            noPermission = { showNoPermissionTip(context) },
            permissionTag = "查看商品"
        )
    }

    /**
     * 更新数据
     */
    fun upDataList(data: List<SearchResultItem>, isRefresh: Boolean = false) {
        // With isRefresh the rows are replaced; otherwise the new results are appended after the
        // existing ones, and both cases end in a full refresh.
        if (isRefresh) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

}
