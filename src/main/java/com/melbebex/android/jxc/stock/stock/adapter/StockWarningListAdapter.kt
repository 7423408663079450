/*
 * Shows stock-warning goods in a RecyclerView, one row per WarningGoods in warningList.
 * refreshData edits that list and redraws every row. onBindViewHolder fills the name, article
 * number, property string, lower and upper stock limits, shortened SKU stock and thumbnail. It
 * then sends taps through clickCheckServiceExpiresAndPermission, which receives the
 * itemClickListener call for that row. Views are found by id on each bind because the holder
 * stores none.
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
import com.melbebex.android.jxc.bean.stock.WarningGoods
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.common.showServiceExpiredDialog as handleServiceExpired
import app.glide.ImageLoader
import util.MoneyUtil

class StockWarningListAdapter(
    private val context: Context,
    private var warningList: MutableList<WarningGoods> = mutableListOf(),
    private val itemClickListener: (WarningGoods) -> Unit
) : RecyclerView.Adapter<StockWarningListAdapter.WarningViewHolder>() {

    /**
     * When clear is false the data is added to the end, so repeated calls build up the list. When
     * clear is true the list starts over. notifyDataSetChanged rebinds all rows in both cases.
     */
    fun refreshData(data: List<WarningGoods>, clear: Boolean) {
        if (clear) warningList.clear()
        warningList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return warningList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: WarningViewHolder, position: Int) {

        val warningGoods = warningList[position]

        val itemView = viewHolder.itemView

        val imageView: ImageView = itemView.findViewById(R.id.warning_picture_image)

        val picUrl = warningGoods?.imageurl
        itemView.findViewById<TextView>(R.id.tv_goods_name).text =
            warningGoods?.goodsName
        itemView.findViewById<TextView>(R.id.tv_goods_num).text = itemView.context.getString(R.string.goods_num) + warningGoods?.articlenumber
        itemView.findViewById<TextView>(R.id.tv_goods_props).text = warningGoods?.propstring

        // Missing limits show as 0.
        itemView.findViewById<AppCompatTextView>(R.id.floor_stock).text =
            (warningGoods?.lowerStock ?: 0).toString()
        itemView.findViewById<TextView>(R.id.high_stock).text =
            (warningGoods?.upperStock ?: 0).toString()


        // Counts above 9999 are shown in units of ten thousand
        val goodsSkuStock = warningGoods?.goodsSkuStock ?: 0
        // For example, 20000 gives d = 2 and shows 2+w. Any count that gives d above 99, such as
        // 1000000, shows 99+w. Counts of 9999 and below show the plain number.
        val goodsStock = if (goodsSkuStock > 9999) {
            val d = MoneyUtil.divide(goodsSkuStock, 10000, 0)
            if (d > 99) "${"99+w"}" else "${d}+w"
        } else {
            goodsSkuStock
        }

        itemView.findViewById<TextView>(R.id.store_num).text = goodsStock.toString()

        imageView.setTag(R.id.warning_picture_image, picUrl)

        // Rows without a picture path show the placeholder. Other rows load a thumbnail resized to
        // 200 by 200, with the placeholder passed as both of the image loader's drawable
        // arguments.
        if (imageView.getTag(R.id.warning_picture_image) == picUrl && !picUrl.isNullOrEmpty()) {
            ImageLoader.loadImage(imageView,  "https://cdn.example" + formatImagePath(picUrl) + "?x-oss-process=image/resize,m_lfit,h_200,w_200" , R.mipmap.no_picture, R.mipmap.no_picture)
        } else {
            imageView.setImageResource(R.mipmap.no_picture)
        }

        val llGoods: LinearLayout = itemView.findViewById(R.id.root_layout)
        // The expires callback opens the service-expired dialog in the row's context. The
        // permission string is the same one the goods search list uses.
        llGoods.clickCheckServiceExpiresAndPermission(block = {
            itemClickListener.invoke(warningGoods)
        }, type = true, expires = {
            handleServiceExpired(itemView.context)
        }, permissionString = "查看商品")

    }

    /**
     * attachToRoot is false because RecyclerView attaches rows itself. The parent still supplies
     * the layout parameters.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WarningViewHolder {
        return WarningViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_stock_warning_list, viewGroup, false)
        )
    }

    class WarningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
