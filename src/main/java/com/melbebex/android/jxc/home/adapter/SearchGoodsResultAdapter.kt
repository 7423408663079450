/*
 * Binds each search result to a row: it fills in the name, the article number after a label
 * string, and a price given to two decimals after a fixed sign. A non-empty image path is turned
 * into a full address through `toImagePath` and loaded with `ImageLoader`, with `no_picture` as
 * the fallback; otherwise the fallback is shown directly. Row clicks go through
 * `clickCheckServiceExpiresAndPermission`, and only its first callback reports the item to
 * `onItemClick`.
 */
package com.melbebex.android.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.SearchResultItem
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.showNoPermission
import com.melbebex.android.jxc.common.toImagePath
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_search_goods_result_list.view.*

class SearchGoodsResultAdapter(private val context: Context, private val onItemClick: (Int, SearchResultItem?) -> Unit, private var goodsList: MutableList<SearchResultItem?> = mutableListOf()) : RecyclerView.Adapter<SearchGoodsResultAdapter.GoodsViewHolder>() {

    override fun getItemCount() = goodsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_goods_result_list, parent, false)
        return GoodsViewHolder(itemView)
    }

    // With clearData false, the data is added after the current results, as when paging; with
    // true, it replaces them.
    fun updateData(data: List<SearchResultItem?>, clearData: Boolean = false) {
        if (clearData) goodsList.clear()
        goodsList.addAll(data)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        val good = goodsList[position]
        viewHolder.itemView.apply {
            tv_search_result_goods_name.text = good?.goodsName
            tv_search_result_goods_num.text = context.getString(R.string.goods_num) + good?.articlenumber
            // A price of 12.5 shows as "12.50", and a missing price shows as "0.00".
            tv_search_result_goods_price.text = "\uffe5" + String.format("%.2f", good?.retailPrice ?: 0.0)
            var imageUrl = good?.imageurl
            val ivSearchResultPic = picture_image
            ivSearchResultPic.setTag(R.id.picture_image, imageUrl)
            // A null or empty path skips loading and shows the placeholder; otherwise the
            // placeholder resource is passed to the loader twice.
            if (ivSearchResultPic.getTag(R.id.picture_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                imageUrl = "https://api.shop.example//img${imageUrl.toImagePath()}"
                ImageLoader.display(ivSearchResultPic, imageUrl, R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                ivSearchResultPic.setImageResource(R.mipmap.no_picture)
            }

            // 权限检查
            clickCheckServiceExpiresAndPermission(
                { onItemClick(position, good) },
                {},
                { this@SearchGoodsResultAdapter.context.showNoPermission() },
                permissionString = "查看商品"
            )
        }
    }

    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
