/*
 * Shows search results of sales orders in a RecyclerView, one row per item in the mutable items
 * list. updateData fills or extends that list and redraws the whole list. onBindViewHolder writes
 * a row's name, time, price line, total, status icon and image. The click listener on a row
 * reports its bound position and item to onItemClick. Each bind sets every view state in every
 * branch, so a recycled row keeps nothing from the item it showed before.
 */
package com.melbebex.android.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.SearchResultItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImageUrlPath
import app.glide.ImageLoader

/**
 * Items are nullable, and a null item is drawn with zero amounts, a zero quantity and the
 * placeholder image.
 */
class SearchOrdersResultAdapter(
    private val context: Context,
    private val onItemClick: (Int, SearchResultItem?) -> Unit, private var items: MutableList<SearchResultItem?> = ArrayList()
) :
    RecyclerView.Adapter<SearchOrdersResultAdapter.SearchResultViewHolder>() {


    /**
     * With clear true the list is replaced, and with false the data is appended after the current
     * rows; either way every row is rebound.
     */
    fun updateData(data: List<SearchResultItem>, clear: Boolean) {
        if (clear) items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SearchResultViewHolder, position: Int) {
        items[position].let { item ->
            with(viewHolder.itemView) {
                findViewById<TextView>(R.id.created_at).text = item?.createTime
                findViewById<TextView>(R.id.tv_goods_name).text = item?.goodsName
                // Builds the prefix character, the price rounded to two decimals, two spaces, then
                // x and the quantity; price 12.5 and quantity 3 give the prefix followed by "12.50
                // x3".
                val prePrice = "\uffe5${"%.2f".format(item?.goodsTransactionPrice ?: 0.0)}  x${item?.transQty ?: 0}"
                val styledPrice = SpannableString(prePrice)
                // The span starts at the first x, which the formatted price never contains, so
                // only the quantity part such as "x3" is coloured blue.
                styledPrice.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            context,
                            R.color.blue_font_448ABF
                        )
                    ),
                    prePrice.indexOf("x"),
                    prePrice.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_goods_price).text = styledPrice
                // Status 1 wins over any return status: it shows the cancel icon and a grey total.
                // Otherwise returnStatus "R" shows the return icon with a red total, and any other
                // case hides the icon and uses black.
                if (item?.status == 1) {
                    findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.img_cancel)
                    findViewById<TextView>(R.id.tv_total_price).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey_font_cccccc
                        )
                    )
                    findViewById<ImageView>(R.id.img_type).visibility = View.VISIBLE
                } else {
                    if (item?.returnStatus == "R") {
                        findViewById<ImageView>(R.id.img_type).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.img_return)
                        findViewById<TextView>(R.id.tv_total_price).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.red_font_DB3030
                            )
                        )
                    } else {
                        findViewById<ImageView>(R.id.img_type).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_total_price).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.black_font_333333
                            )
                        )
                    }
                }
                // The total has the same two-decimal format as the unit price, with 0.0 used when
                // the amount is null.
                findViewById<TextView>(R.id.tv_total_price).text = "\uffe5${"%.2f".format(item?.orderTransactionMoney ?: 0.0)}"
                //加载图片
                val imgUrl: String? = item?.imageurl
                findViewById<ImageView>(R.id.goods_image).setTag(R.id.picture_image, imgUrl)
                //判断Tag是否改变，是否为空，是否正确
                if (findViewById<ImageView>(R.id.goods_image).getTag(R.id.picture_image) == imgUrl
                    && !imgUrl.isNullOrEmpty()
                ) {
                    // The placeholder and the error image are both no_picture. The request address
                    // is a fixed base followed by the path that toImageUrlPath makes from the
                    // stored value.
                    ImageLoader.load(
                        findViewById<ImageView>(R.id.goods_image),
                        "https://api.orders.example//img" + imgUrl.toImageUrlPath(),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                } else {
                    // A null or empty image value sets the placeholder directly, so the row does
                    // not keep a recycled image.
                    findViewById<ImageView>(R.id.goods_image).setImageResource(R.mipmap.no_picture)
                }
            }
            // The listener is replaced on each bind and captures the position and item of this
            // bind.
            viewHolder.itemView.clickWithTrigger{
                onItemClick.invoke(position, item)
            }
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        return SearchResultViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_sales_order_list, parent, false)
        )
    }


    /**
     * Holds only the root view, so child views are looked up with findViewById on every bind.
     */
    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
