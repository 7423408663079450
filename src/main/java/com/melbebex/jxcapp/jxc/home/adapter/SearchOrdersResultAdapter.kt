/*
 * Renders order search results as rows, each showing a date, goods name, unit price times
 * quantity, order total, a status badge and a goods image. Tapping a row hands its position and
 * item to onItemClick. updateData either replaces the rows or appends to them, then redraws the
 * whole list. While binding, status and returnStatus together choose the badge and the colour of
 * the total.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import base.core.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.SearchResultItem
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class SearchOrdersResultAdapter(
    private val context: Context,
    private val onItemClick: (Int, SearchResultItem?) -> Unit,
    private val items: MutableList<SearchResultItem> = mutableListOf()
) : RecyclerView.Adapter<SearchOrdersResultAdapter.OrderHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Suppresses the lint warning about setting text built by string templates.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: OrderHolder, position: Int) {
        val data = items[position]
        with(viewHolder) {
            with(itemView) {
                findViewById<TextView>(R.id.date_text).text =
                    data?.createTime
                findViewById<TextView>(R.id.goods_name_text).text =
                    data?.goodsName
                // Null values fall back to 0.00 and 0. For example, price 12.5 with quantity 3
                // gives "￥12.50  x3". The number format follows the default locale.
                val priceXNum =
                    "￥${String.format("%.2f", (data?.goodsTransactionPrice ?: 0.00))}  x${data?.transQty
                        ?: 0}"
                val mSpannableString = SpannableString(priceXNum)
                val mForegroundColorSpan: ForegroundColorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context, R.color.blue_font_448ABF
                    )
                )
                // The formatted price contains only digits and a separator, so the first "x" is
                // the one before the quantity. The span therefore colours only the quantity part,
                // such as "x3".
                mSpannableString.setSpan(
                    mForegroundColorSpan,
                    priceXNum.indexOf("x"),
                    priceXNum.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.price_x_num).text = mSpannableString
                // A status of 1 takes precedence over returnStatus and shows the cancelled badge
                // with a grey total. Each branch sets both badge visibility and text colour
                // because recycled rows keep what the previous item set.
                if (data?.status == 1) {
                    findViewById<ImageView>(R.id.status_image).setImageResource(R.mipmap.img_cancel)
                    findViewById<TextView>(R.id.money_text).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.grey_font_cccccc
                        )
                    )
                    findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
                } else {
                    // A returnStatus of "R" shows the return badge with a red total. Any other
                    // value hides the badge and uses black.
                    if (data?.returnStatus == "R") {
                        findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.status_image).setImageResource(R.mipmap.img_return)
                        findViewById<TextView>(R.id.money_text).setTextColor(
                            ContextCompat.getColor(
                                context, R.color.red_font_DB3030
                            )
                        )
                    } else {
                        findViewById<ImageView>(R.id.status_image).visibility = View.GONE
                        findViewById<TextView>(R.id.money_text).setTextColor(
                            ContextCompat.getColor(
                                context, R.color.black_font_333333
                            )
                        )
                    }

                }

                // The total uses the same two-decimal format, so a null total shows as ￥0.00.
                findViewById<TextView>(R.id.money_text).text =
                    "￥${String.format("%.2f", (data?.orderTransactionMoney ?: 0.00))}"
                val mPicUrl: String? = data?.imageurl
                // Stores the picture url on the image view under the R.id.picture_image tag key.
                this.findViewById<ImageView>(R.id.goods_image).setTag(R.id.picture_image, mPicUrl)
                // The image is loaded only when the url is non-empty. Otherwise the placeholder is
                // set directly, so a recycled row never keeps the previous item's picture. The
                // load passes no_picture as both the placeholder and the error image.
                if (this.findViewById<ImageView>(R.id.goods_image)
                        .getTag(R.id.picture_image) == mPicUrl && !mPicUrl.isNullOrEmpty()
                ) {
                    checkImageUrl(mPicUrl)
                    ImageLoader2.load(
                        findViewById<ImageView>(R.id.goods_image),
                        "https://api.shop.example//img" + mPicUrl,
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                } else {
                    findViewById<ImageView>(R.id.goods_image).setImageResource(R.mipmap.no_picture)
                }

                // Here this is the row's itemView, so the whole row is tappable. The tap forwards
                // the position and item captured at bind time.
                clickWithTrigger {
                    onItemClick(position, data)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OrderHolder =
        OrderHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_sales_order_list,
                viewGroup,
                false
            )
        )

    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * When isPullToUp is true the old rows are cleared first, so data replaces them. When it is
     * false, data is appended after the existing rows.
     */
    fun updateData(data: List<SearchResultItem>, isPullToUp: Boolean) {
        if (isPullToUp) items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
