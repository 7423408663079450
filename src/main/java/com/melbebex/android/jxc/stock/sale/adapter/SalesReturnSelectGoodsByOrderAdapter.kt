/*
 * Lists the goods of a sales order so the user can pick return quantities and return prices. Each
 * outer row shows one goods item and holds a nested list built by SalesReturnChildAdapter: a
 * header row followed by one row per SKU, each with a stepper. Stepper and batch-button changes
 * are written into each SKU's returnNum. They are summed per goods into customReturnNum, and then
 * summed across all goods into the total sent to numChange. Price edits leave through modifyPrice
 * and come back through updateSharePrice, which stores the price and rebinds that row.
 */
package com.melbebex.android.jxc.stock.sale.adapter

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
import app.glide.ImageLoader
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import com.melbebex.jxc.library.view.AddOrSubView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * @param modifyPrice 第一个Int是position
 */
class SalesReturnSelectGoodsByOrderAdapter(
    private val context: Context,
    private val numChange: (Int) -> Unit,
    private val modifyPrice: (position: Int, price: Double) -> Unit,
    private var list: MutableList<SalesOrderDetailGoodsList> = mutableListOf()
) :
    RecyclerView.Adapter<SalesReturnSelectGoodsByOrderAdapter.GoodsViewHolder>() {
    /**
     * A single Gson instance, shared by every child adapter, that parses the SKU attribute JSON.
     */
    private val gson = Gson()
    override fun getItemCount() = list.size

    /**
     * Returns the backing list itself, so callers read the returnNum and customReturnNum values
     * stored there by the steppers.
     */
    fun getGoodsList() = list

    /**
     * Lets the caller send back a price edited after a modifyPrice callback. The price is stored
     * on the goods item, and the row is rebound so its label shows the new value.
     */
    fun updateSharePrice(position: Int, price: Double) {
        list[position].also {
            it?.goodsShareEquallyPrice = price
        }
        notifyItemChanged(position)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        val goodsModel = list[position]
        val itemView = viewHolder.itemView
        // The views are looked up with findViewById on every bind, because GoodsViewHolder caches
        // no views.
        itemView.findViewById<TextView>(R.id.goods_name_tv).text = goodsModel?.goodsName
        itemView.findViewById<TextView>(R.id.goods_num_tv).text =
            itemView.context.getString(R.string.goods_num)
                .plus(goodsModel?.articleNumber)
        itemView.findViewById<TextView>(R.id.tv_salePrice).text = "退货价："
        // The price is shown with two decimals, and a null price shows as zero. For example, 12.5
        // becomes "￥12.50".
        itemView.findViewById<TextView>(R.id.goods_price_tv).text =
            "￥".plus(String.format("%.2f", goodsModel?.goodsShareEquallyPrice ?: 0.toDouble()))

        itemView.findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
            // The position and price are captured when the row is bound, so the callback reports
            // the values of that bind.
            modifyPrice(position, goodsModel?.goodsShareEquallyPrice ?: 0.toDouble())
        }

        itemView.findViewById<ImageView>(R.id.goods_pop_image).also { itemImgView ->
            val uri = goodsModel?.imageUrl
            // The image URI is stored as a tag on the ImageView under the view's own id. When the
            // URI is null or empty, the placeholder is shown instead of loading.
            itemImgView.setTag(R.id.goods_pop_image, uri)
            if (itemImgView.getTag(R.id.goods_pop_image) == uri && !uri.isNullOrEmpty()) {
                ImageLoader.load(
                    itemImgView,
                    "https://api.shop.example//img".plus(uri.toImagePath()),
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                itemImgView.setImageResource(R.mipmap.no_picture)
            }
        }
        // A fresh layout manager and child adapter are attached on each bind, so the nested list
        // always reflects the current goods item. Goods without a SKU list get no adapter, which
        // leaves the nested list empty.
        itemView.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(itemView.context)
            goodsModel?.purchaseOrderViewGoodsSkuVO?.also { skuList ->
                adapter = SalesReturnChildAdapter(itemView.context, skuList) { num ->
                    goodsModel.customReturnNum = num
                    var sum = 0
                    // Null goods items and null counts add 0. For example, goods with counts 2,
                    // null and 3 give a total of 5.
                    for (item in list) {
                        sum += (item?.customReturnNum ?: 0)
                    }
                    numChange(sum)
                }
            } ?: run {
                adapter = null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        return GoodsViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_sales_return_by_order_goods,
                parent,
                false
            )
        )
    }

    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Replaces the contents of the existing list in place rather than assigning a new one, then
     * rebinds every row.
     */
    fun setGoodsList(data: List<SalesOrderDetailGoodsList>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * It is declared inner so that it can use the outer adapter's gson. Its numChange parameter
     * shadows the outer one and receives only this goods item's SKU total.
     */
    inner class SalesReturnChildAdapter(
        private val context: Context,
        private val children: List<SalesOrderDetailGoodsSku>,
        private val numChange: (Int) -> Unit
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // One extra row is added for the header when there are SKUs. With 3 SKUs there are 4
            // rows, and position 0 is the header. With no SKUs there are no rows at all, so no
            // header is shown.
            return if (children.isNotEmpty()) children.size + 1 else children.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ChildItemViewHolder) {
                // SKU rows are shifted by one because of the header, so positions 1 to 3 map to
                // children[0] to children[2].
                val itemSku = children[position - 1]
                val propList: List<PropidsItem?>? =
                    itemSku?.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type) }
                val itemView = viewHolder.itemView
                // Up to three attribute values (propvName) fill the three labels. Any other size,
                // or a null list, leaves all three labels unchanged.
                when (propList?.size) {
                    1 -> {
                        itemView.findViewById<TextView>(R.id.item_name1).text =
                            propList?.get(0)?.propvName
                        itemView.findViewById<TextView>(R.id.item_name2).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.item_name3).visibility = View.GONE
                    }

                    2 -> {
                        itemView.findViewById<TextView>(R.id.item_name1).text =
                            propList?.get(0)?.propvName
                        itemView.findViewById<TextView>(R.id.item_name2).text =
                            propList?.get(1)?.propvName
                        itemView.findViewById<TextView>(R.id.item_name3).visibility = View.GONE
                    }

                    3 -> {
                        itemView.findViewById<TextView>(R.id.item_name1).text =
                            propList?.get(0)?.propvName
                        itemView.findViewById<TextView>(R.id.item_name2).text =
                            propList?.get(1)?.propvName
                        itemView.findViewById<TextView>(R.id.item_name3).text =
                            propList?.get(2)?.propvName
                    }
                }
                itemView.findViewById<TextView>(R.id.can_return_number).text =
                    (itemSku?.canReturnQty ?: 0).toString()
                // The stepper's maximum is the SKU's returnable quantity. Its number is restored
                // from returnNum, so rebinding shows the count held in the model.
                itemView.findViewById<AddOrSubView>(R.id.add_or_sub_goods_view)
                    .setMax(itemSku?.canReturnQty ?: 0)
                itemView.findViewById<AddOrSubView>(R.id.add_or_sub_goods_view)
                    .setNumber(itemSku?.returnNum ?: 0)
                itemView.findViewById<AddOrSubView>(R.id.add_or_sub_goods_view)
                    .setTextNumChangeListener(
                        object : AddOrSubView.TextNumChangeListener {
                            override fun setWarnMaxListener(warnNum: Int) {

                            }

                            override fun setWarnMinListener(warnNum: Int) {

                            }

                            // Empty stepper text is read as 0. toInt throws a
                            // NumberFormatException if the text is not an integer.
                            override fun setAddOrSubListener() {
                                val stNum =
                                    itemView.findViewById<AddOrSubView>(R.id.add_or_sub_goods_view).getNumber()
                                        .run {
                                            ifEmpty { "0" }
                                        }
                                itemSku?.returnNum = stNum.toInt()

                                // Sums returnNum over all SKUs of this goods item, counting nulls
                                // as 0, and passes the sum to the outer adapter's callback.
                                var sum = 0
                                children.onEach {
                                    sum += (it?.returnNum ?: 0)
                                }
                                numChange(sum)
                            }
                        }
                    )

            } else {
                // The header row takes its column titles from the first SKU's attribute names
                // (propName), while the SKU rows show attribute values.
                val itemSku = children[0]
                val prop: List<PropidsItem?>? =
                    itemSku?.propIds?.let {
                        gson.fromJson<List<PropidsItem?>>(
                            it,
                            object : TypeToken<List<PropidsItem>>() {}.type
                        )
                    }
                val itemView = viewHolder.itemView
                // As in the SKU rows, only lists of one to three attributes change the header
                // labels.
                when (prop?.size) {
                    1 -> {
                        itemView.findViewById<TextView>(R.id.tv_prop_one).text =
                            prop?.get(0)?.propName
                        itemView.findViewById<TextView>(R.id.tv_prop_two).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_prop_three).visibility = View.GONE
                    }

                    2 -> {
                        itemView.findViewById<TextView>(R.id.tv_prop_one).text = prop?.get(0)?.propName
                        itemView.findViewById<TextView>(R.id.tv_prop_two).text = prop?.get(1)?.propName
                        itemView.findViewById<TextView>(R.id.tv_prop_three).visibility = View.GONE
                    }

                    3 -> {
                        itemView.findViewById<TextView>(R.id.tv_prop_one).text = prop?.get(0)?.propName
                        itemView.findViewById<TextView>(R.id.tv_prop_two).text = prop?.get(1)?.propName
                        itemView.findViewById<TextView>(R.id.tv_prop_three).text = prop?.get(2)?.propName
                    }
                }

                itemView.findViewById<TextView>(R.id.tv_can_return).text = "可退数"
                itemView.findViewById<TextView>(R.id.tv_return_number).text = "退货数"

                // Lowers every SKU with a positive returnNum by one and never goes below 0. For
                // example, [2, 0, 1] becomes [1, 0, 0] with a sum of 1. notifyDataSetChanged then
                // rebinds the SKU rows so their steppers show the new counts.
                itemView.findViewById<ImageButton>(R.id.batch_sub_ib).clickWithTrigger {
                    //总减
                    var sum = 0
                    children.onEach {
                        val selectNum = it?.returnNum ?: 0
                        if (selectNum > 0) {
                            it?.returnNum = selectNum - 1
                        }
                        sum += (it?.returnNum ?: 0)
                    }
                    numChange(sum)
                    notifyDataSetChanged()
                }

                // Raises every SKU by one, up to its canReturnQty. For example, counts [1, 3] with
                // limits [2, 3] become [2, 3] with a sum of 5. A null returnable quantity counts
                // as 0, so that SKU is never raised.
                itemView.findViewById<ImageButton>(R.id.batch_add_ib).clickWithTrigger {
                    var sum = 0
                    children.onEach {
                        val selectNum = it?.returnNum ?: 0
                        val maxNum = it?.canReturnQty ?: 0
                        if (selectNum < maxNum) {
                            it?.returnNum = (it?.returnNum ?: 0) + 1
                        }
                        sum += (it?.returnNum ?: 0)
                    }
                    numChange(sum)
                    notifyDataSetChanged()
                }

            }
        }

        /**
         * View type 0 inflates the header layout, and any other type inflates the SKU row layout.
         * This matches getItemViewType below.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.item_sales_return_by_order_sku_title, parent, false)
                    ChildTitleViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.item_sales_return_by_order_sku, parent, false)
                    ChildItemViewHolder(view)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only the first row is the header, and every later row is a SKU row.
            return if (position == 0) 0 else 1
        }

    }

    /**
     * A holder for the header row that caches no views. onBindViewHolder treats any holder that is
     * not a ChildItemViewHolder as the header.
     */
    class ChildTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * A holder for a SKU row. The type check in onBindViewHolder uses it to tell SKU rows from the
     * header.
     */
    class ChildItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
