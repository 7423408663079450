/*
 * Binds the cash register's goods list. Each row shows a goods name, article number and image, and
 * wires its delete and edit buttons to the click callback with the row's position. Each row also
 * nests a second RecyclerView that lists that goods' SKUs. The nested SkuChildAdapter is an inner
 * class, so it reuses the outer Gson instance to parse each SKU's propIds JSON. updateData keeps
 * the caller's list itself, and removeItem edits that same list in place.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import com.google.gson.Gson
import app.glide.ImageLoader
import res.ViewIds

/**
 * 收银模块-商品列表
 */
class CashRegisterAdapter(
    private val context: Context,
    private val click: (SettlementClickType, Int, CommonGoodsDetail?) -> Unit,
    private var list: ArrayList<CommonGoodsDetail> = arrayListOf()
) : RecyclerView.Adapter<CashRegisterAdapter.CashRegisterViewHolder>() {

    /**
     * One Gson instance parses the JSON for both the SKU value rows and the header row of every
     * nested list.
     */
    private val gsonHelper = Gson()

    /**
     * Stores the given list reference rather than a copy, then redraws every row; later removeItem
     * calls shrink this same list.
     */
    fun updateData(data: ArrayList<CommonGoodsDetail>) {
        list = data
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: CashRegisterViewHolder, position: Int) {
        val item = list[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(ViewIds.goods_name_text).text = item?.goodsName
        itemView.findViewById<TextView>(ViewIds.article_number_text).text = "${itemView.context.getString(R.string.goods_num)}${item?.articleNumber}"
        item?.imageUrl.let {
            itemView.findViewById<ImageView>(ViewIds.goods_image).run {
                setTag(R.id.goods_image, it)
                val tag: Any? = getTag(R.id.goods_image)
                // Loads from the remote image path only when imageUrl is non-empty; a null or
                // empty URL shows the no_picture resource, which is also passed twice to
                // ImageLoader.load.
                if (tag == it && !it.isNullOrEmpty()) {
                    ImageLoader.load(this, "https://api.inventory.example//img" + formatImagePath(it), R.mipmap.no_picture, R.mipmap.no_picture)
                } else {
                    setImageResource(R.mipmap.no_picture)
                }
            }
        }
        // The lambda captures the position as it was at bind time, so it stays correct only until
        // earlier rows are removed; removeItem rebinds the later rows to refresh it.
        itemView.findViewById<ImageButton>(ViewIds.delete_image_btn).clickWithTrigger {
            click.invoke(SettlementClickType.DELETE, position, item)
        }

        itemView.findViewById<ImageButton>(ViewIds.edit_image_btn).clickWithTrigger {
            click.invoke(SettlementClickType.EDIT, position, item)
        }

        // Each bind sets a fresh layout manager and a new child adapter, or a null adapter when
        // there is no SKU data, so a recycled row never keeps another goods' SKUs.
        itemView.findViewById<RecyclerView>(ViewIds.sku_list).layoutManager = LinearLayoutManager(itemView.context)
        // Only SKUs with a selected quantity above zero are listed; a null quantity counts as
        // zero. Without SKU data the list gets no adapter.
        itemView.findViewById<RecyclerView>(ViewIds.sku_list).adapter = item?.run {
            orderViewGoodsSkuVO?.filter { (it?.selectedNum ?: 0) > 0 }?.let { SkuChildAdapter(itemView.context, it, this) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CashRegisterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cash_register_list, parent, false))


    override fun getItemCount() = list.size

    /**
     * Renders one goods' SKUs as a header row followed by one row per SKU; children holds only the
     * SKUs that passed the quantity filter.
     */
    inner class SkuChildAdapter(private val context: Context, private val children: List<CommonGoodsSku?>,private val detail:CommonGoodsDetail) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 inflates the property-name header, and any other type inflates a SKU
            // row, matching getItemViewType.
            return if (viewType == 0) {
                return TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cash_register_sku_title, parent, false))
            } else {
                return ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cash_register_sku, parent, false))
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ChildViewHolder) {
                // row 0 is the title row, so sku rows are shifted by one
                children[position - 1].let { sku ->
                    val proNames: List<PropidsItem?>? =
                        sku?.propIds?.let { gsonHelper.fromJson<List<PropidsItem?>>(it, PropvNameListType().type) }
                    viewHolder.itemView.run {
                        // There are three property columns. A count of 1 or 2 hides the unused
                        // ones, while a null list (no propIds) or any other count leaves all three
                        // TextViews untouched.
                        when (proNames?.size) {
                            1 -> {
                                findViewById<TextView>(ViewIds.prop_value_1).text = proNames?.get(0)?.propvName
                                findViewById<TextView>(ViewIds.prop_value_2).visibility = View.GONE
                                findViewById<TextView>(ViewIds.prop_value_3).visibility = View.GONE
                            }
                            2 -> {
                                findViewById<TextView>(ViewIds.prop_value_1).text = proNames?.get(0)?.propvName
                                findViewById<TextView>(ViewIds.prop_value_2).text = proNames?.get(1)?.propvName
                                findViewById<TextView>(ViewIds.prop_value_3).visibility = View.GONE
                            }
                            3 -> {
                                findViewById<TextView>(ViewIds.prop_value_1).text = proNames?.get(0)?.propvName
                                findViewById<TextView>(ViewIds.prop_value_2).text = proNames?.get(1)?.propvName
                                findViewById<TextView>(ViewIds.prop_value_3).text = proNames?.get(2)?.propvName
                            }
                        }
                        // The price is shown with two decimals after the yuan sign, e.g. 12.5
                        // gives ￥12.50. A missing price shows ￥0.00, and a missing quantity shows
                        // 0.
                        findViewById<TextView>(ViewIds.price_text).text = "￥${String.format("%.2f", sku?.goodsTransactionPrice ?: 0.0)}"
                        findViewById<TextView>(ViewIds.num_text).text = "${sku?.selectedNum ?: 0}"
                    }
                }
            } else {
                // The header takes its property names from the first SKU only, so its columns
                // follow that SKU's property list.
                providePropsTitle(viewHolder.itemView,children[0]?.propIds)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        /**
         * One extra row is added for the header when there are SKUs, e.g. 2 SKUs give 3 rows, with
         * positions 1 and 2 reading children[0] and children[1]. With no SKUs the count is 0 and
         * no header is drawn.
         */
        override fun getItemCount(): Int {
            return if (children.isEmpty()) {
                children.size
            } else {
                children.size + 1
            }
        }

        /**
         * Parses the same propIds JSON as the value rows but reads propName, filling the header
         * columns by the same one-to-three rule. It also sets fixed labels over the price and
         * quantity columns.
         */
        private fun providePropsTitle(view: View, goodsProps: String?) {
            val props: List<PropidsItem?>? =
                goodsProps?.let { gsonHelper.fromJson<List<PropidsItem?>>(it, PropNameListType().type) }
            view.run {
                when (props?.size) {
                    1 -> {
                        findViewById<TextView>(ViewIds.prop_name_1).text = props?.get(0)?.propName
                        findViewById<TextView>(ViewIds.prop_name_2).visibility = View.GONE
                        findViewById<TextView>(ViewIds.prop_name_3).visibility = View.GONE
                    }
                    2 -> {
                        findViewById<TextView>(ViewIds.prop_name_1).text = props?.get(0)?.propName
                        findViewById<TextView>(ViewIds.prop_name_2).text = props?.get(1)?.propName
                        findViewById<TextView>(ViewIds.prop_name_3).visibility = View.GONE
                    }
                    3 -> {
                        findViewById<TextView>(ViewIds.prop_name_1).text = props?.get(0)?.propName
                        findViewById<TextView>(ViewIds.prop_name_2).text = props?.get(1)?.propName
                        findViewById<TextView>(ViewIds.prop_name_3).text = props?.get(2)?.propName
                    }
                }
                findViewById<TextView>(ViewIds.price_title).text = "销售价"
                findViewById<TextView>(ViewIds.num_title).text = "销售数量"
            }
        }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class CashRegisterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Tells the click callback which button was pressed in a goods row.
     */
    enum class SettlementClickType{
        DELETE,
        EDIT
    }

    /**
     * Removes the item from the shared list and animates the removal. The range change then
     * rebinds every row from this position onward, so their click lambdas capture their new
     * indices.
     */
    fun removeItem(position: Int){
        list.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position,itemCount)
    }
}
