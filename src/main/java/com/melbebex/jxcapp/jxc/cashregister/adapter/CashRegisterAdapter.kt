/*
 * Shows a list of goods rows, each with an image, a name, an article number and a nested list of
 * that goods' SKUs. The outer adapter binds each CommonGoodsDetail and reports delete and edit
 * taps through clickListener, passing the row position and the item. The inner SkuAdapter uses the
 * outer Gson instance to parse each SKU's propIds JSON into property entries. It shows a header
 * row at position 0 and one value row for each SKU after it. setGoodsList replaces the whole
 * backing list, and removeItem drops a single row from it.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.android.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.formatImageUrl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_cash_register_list.view.*
import kotlinx.android.synthetic.main.item_purchase_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_child_list_title.view.*

/**
 * 结算列表
 */
class CashRegisterAdapter(private val context: Context, private val clickListener: (settlementClickType: SettlementClickType, position: Int, goodsDetail: CommonGoodsDetail) -> Unit, private var goodsList: ArrayList<CommonGoodsDetail> = arrayListOf()) :
        RecyclerView.Adapter<CashRegisterAdapter.CashRegisterViewHolder>() {

    // Passed as the first argument to clickListener so one callback can tell which button was
    // tapped.
    enum class SettlementClickType {
        DELETE,
        EDIT
    }

    // One instance is used for every propIds parse in the inner SkuAdapter, which can reach it
    // because SkuAdapter is an inner class.
    private val gson = Gson()

    override fun getItemCount(): Int {
        return goodsList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: CashRegisterViewHolder, position: Int) {
        val goodsDetail = goodsList[position]

        viewHolder.itemView.apply {
            goods_name_text.text = goodsDetail?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + goodsDetail?.articleNumber

            val imageUrl = goodsDetail?.imageUrl

            goods_image.setTag(R.id.goods_image, imageUrl)

            // Without a URL the placeholder is set explicitly, so a recycled view does not keep
            // the picture of an earlier row.
            if (goods_image.getTag(R.id.goods_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                formatImageUrl(imageUrl)
                ImageLoader2.loadImage(
                        goods_image,
                        "https://api.store.example//img$imageUrl",
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                )
            } else {
                goods_image.setImageResource(R.mipmap.no_picture)
            }

            // Both buttons hand clickListener the position and goods detail captured at bind time;
            // the caller decides what DELETE and EDIT do.
            delete_image_btn.clickWithTrigger {
                clickListener(SettlementClickType.DELETE, position, goodsDetail)
            }

            edit_image_btn.clickWithTrigger {
                clickListener(SettlementClickType.EDIT, position, goodsDetail)
            }

            // Each bind builds a new layout manager and a new SkuAdapter, so the nested list
            // always reflects the current goodsDetail. For SKUs with selectedNum 3, 0 and null,
            // only the first is kept, because null counts as 0.
            sku_recycler.layoutManager = LinearLayoutManager(context)
            // Only SKUs with a selected quantity are listed; without SKU data no adapter is set
            sku_recycler.adapter = goodsDetail?.orderViewGoodsSkuVO?.filter { it?.selectedNum ?: 0 > 0 }?.let { skus ->
                SkuAdapter(context, skus, goodsDetail)
            }
        }
    }

    // position must lie in 0 until goodsList.size, or removeAt throws. After the removal notice,
    // rows from position onward are rebound so their bound positions shift down. For example,
    // removing position 1 of 4 rebinds the rows that were at 2 and 3.
    fun removeItem(position: Int) {
        goodsList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CashRegisterViewHolder {
        val view = LayoutInflater.from(context).inflate(
                R.layout.item_cash_register_list,
                parent,
                false
        )

        return CashRegisterViewHolder(view)
    }

    // Keeps the given list itself rather than a copy, so later removeItem calls also change the
    // caller's list. notifyDataSetChanged rebinds every row.
    fun setGoodsList(data: ArrayList<CommonGoodsDetail>) {
        this.goodsList = data
        notifyDataSetChanged()
    }

    class CashRegisterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class SkuAdapter(private val context: Context, private val skus: List<CommonGoodsSku?>, goodsDetail: CommonGoodsDetail) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A header row is added only when at least one SKU exists. For example, 2 SKUs give 3 rows
         * and no SKUs give 0 rows.
         */
        override fun getItemCount(): Int {
            return if (skus.isEmpty()) {
                skus.size
            } else {
                skus.size + 1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // Value rows are offset by one because position 0 is the header, so position p shows
            // skus[p - 1].
            if (viewHolder is SkuValueViewHolder) {
                val sku = skus[position - 1]

                // propIds holds JSON text for a list of PropidsItem, and it is parsed again on
                // every bind.
                val listNames = sku?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem?>>() {}.type)
                }

                viewHolder.itemView.apply {

                    // Only sizes 1 to 3 set any text, and sizes 1 and 2 hide the unused columns. A
                    // null list, an empty list or more than 3 entries leaves the views as they
                    // were.
                    when (listNames?.size) {
                        1 -> {
                            prop_name_1.text = listNames?.get(0)?.propvName
                            prop_name_2.visibility = View.GONE
                            prop_name_3.visibility = View.GONE
                        }
                        2 -> {
                            prop_name_1.text = listNames?.get(0)?.propvName
                            prop_name_2.text = listNames?.get(1)?.propvName
                            prop_name_3.visibility = View.GONE
                        }
                        3 -> {
                            prop_name_1.text = listNames?.get(0)?.propvName
                            prop_name_2.text = listNames?.get(1)?.propvName
                            prop_name_3.text = listNames?.get(2)?.propvName
                        }
                    }

                    // Two decimals with a missing price treated as 0.0; a price of 12.5 shows as
                    // "￥12.50".
                    purchase_price_text.text = "￥" + String.format("%.2f", sku?.goodsTransactionPrice ?: 0.0)
                    purchase_num_text.text = (sku?.selectedNum ?: 0).toString()
                }
            } else {
                // The header takes its column names from the first SKU's propName entries, while
                // value rows show each SKU's own propvName.
                val sku = skus[0]

                val listNames = sku?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem?>>() {}.type)
                }

                viewHolder.itemView.apply {
                    when (listNames?.size) {
                        1 -> {
                            title_name_1.text = listNames?.get(0)?.propName
                            title_name_2.visibility = View.GONE
                            title_name_3.visibility = View.GONE
                        }
                        2 -> {
                            title_name_1.text = listNames?.get(0)?.propName
                            title_name_2.text = listNames?.get(1)?.propName
                            title_name_3.visibility = View.GONE
                        }
                        3 -> {
                            title_name_1.text = listNames?.get(0)?.propName
                            title_name_2.text = listNames?.get(1)?.propName
                            title_name_3.text = listNames?.get(2)?.propName
                        }
                    }

                    // Fixed labels for the last two columns, matching the price and quantity text
                    // in each value row.
                    title_name_4.text = "销售价"
                    title_name_5.text = "销售数量"
                }
            }
        }

        /**
         * viewType 0 inflates the header layout, and any other value inflates the value layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.item_purchase_child_list_title,
                        parent,
                        false
                )

                SkuTitleViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.item_purchase_child_list,
                        parent,
                        false
                )

                SkuValueViewHolder(view)
            }
        }

        /**
         * Position 0 is the header type and every later position is a value row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }
    }

    // These holders keep no fields; binding reaches the views through the synthetic accessors on
    // itemView.
    class SkuTitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class SkuValueViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
