/*
 * Shows goods search results in a RecyclerView, one row per GoodsBean in goodsList. refreshData
 * edits that list and redraws all rows. onBindViewHolder fills a row's text, prices, shortened
 * stock and sales counts and thumbnail, then routes taps through a service-expiry and permission
 * check before itemClickListener runs. The holder keeps no view references, so each bind looks up
 * its views by id.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.GoodsBean
import com.melbebex.android.jxc.common.checkPermission
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.common.showServiceExpiredDialog as handleServiceExpired
import app.glide.ImageLoader
import util.MoneyUtil

class StockSearchListAdapter(
    private val context: Context,
    private val goodsList: MutableList<GoodsBean> = mutableListOf(),
    private val itemClickListener: (GoodsBean) -> Unit
) : RecyclerView.Adapter<StockSearchListAdapter.StockSearchViewHolder>() {

    /**
     * When clear is true the new data replaces the rows, as for a new search. When clear is false
     * the data is added after the current rows. The list passed to the constructor is changed in
     * place.
     */
    fun refreshData(data: List<GoodsBean>, clear: Boolean) {
        if (clear) goodsList.clear()
        goodsList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: StockSearchViewHolder, position: Int) {

        val goods = goodsList[position]

        val itemView = viewHolder.itemView

        val imageView: ImageView = itemView.findViewById(R.id.picture_image)

        val picUrl = goods?.imageurl
        itemView.findViewById<TextView>(R.id.tv_goods_name).text = goods?.goodsName
        itemView.findViewById<TextView>(R.id.tv_goods_num).text = itemView.context.getString(R.string.goods_num) + goods?.articlenumber
        // A null price shows as ￥0.00, and 12.5 shows as ￥12.50.
        itemView.findViewById<TextView>(R.id.retail_price).text = "￥" + "%.2f".format(goods?.retailPrice ?: 0.0)

        // Without the permission named here, the cost is hidden as *** instead of being formatted.
        if (checkPermission("成本价").boolean) {
            itemView.findViewById<AppCompatTextView>(R.id.cost_price).text = "￥" + "%.2f".format(goods?.costPrice ?: 0.0)
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.cost_price).text = "***"
        }

        // Counts above 9999 are shown in units of ten thousand
        val goodsStock = goods?.goodsStock ?: 0
        // For example, 9999 stays 9999, and 30000 gives d = 3 and shows 3+w. 1000000 gives 100,
        // which is capped to 99+w. One branch gives a String and the other an Int, so the text is
        // set with toString below.
        val goods_stock = if (goodsStock > 9999) {
            val d = MoneyUtil.divide(goodsStock, 10000, 0)
            if (d > 99) "${"99+w"}" else "${d}+w"
        } else {
            goodsStock
        }

        itemView.findViewById<TextView>(R.id.store_num).text = goods_stock.toString()

        val goodsTotalsales = goods?.goodsTotalsales ?: 0
        // Uses the same rule as the stock count, but with an upper-case W.
        val goods_totalsales = if (goodsTotalsales > 9999) {
            val d = MoneyUtil.divide(goodsTotalsales, 10000, 0)
            if (d > 99) "${"99+W"}" else "${d}+W"
        } else {
            goodsTotalsales
        }

        itemView.findViewById<TextView>(R.id.sales_num).text = goods_totalsales.toString()

        imageView.setTag(R.id.picture_image, picUrl)

        // A null or empty picUrl leaves the placeholder image. Otherwise the formatted path gets
        // the image host and a query asking for a 200 by 200 resize.
        if (imageView.getTag(R.id.picture_image) == picUrl && !picUrl.isNullOrEmpty()) {
            ImageLoader.loadImage(imageView,  "https://cdn.example" + formatImagePath(picUrl) + "?x-oss-process=image/resize,m_lfit,h_200,w_200" , R.mipmap.no_picture, R.mipmap.no_picture)
        } else {
            imageView.setImageResource(R.mipmap.no_picture)
        }

        val llGoods: LinearLayout = itemView.findViewById(R.id.root_layout)
        // The expires callback opens the service-expired dialog, and block passes this row's goods
        // to itemClickListener.
        llGoods.clickCheckServiceExpiresAndPermission(block = {
            itemClickListener.invoke(goods)
        }, type = true, expires = {
            handleServiceExpired(itemView.context)
        }, permissionString = "查看商品")
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StockSearchViewHolder {
        return StockSearchViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_stock_search_list, viewGroup, false)
        )
    }

    class StockSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
