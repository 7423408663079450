/*
 * Binds a two-level list for picking return quantities from an order. Each outer row shows one
 * goods item with its return price and image, and nests a RecyclerView whose adapter lists that
 * item's SKUs under a header row. Quantity edits flow upward: a SKU row or a header batch button
 * changes returnNum on the SKU objects, the inner adapter sums these into the goods'
 * customReturnNum, and the outer adapter totals those across all goods and passes the sum to
 * numChange. Price edits go out through modifyPrice, and updateGoodsPrice stores a new price and
 * rebinds that row.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.image.ImageLoader
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_purchase_order_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_order_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_order_return_list.view.*

/**
 * @Package: com.melbebex.jxcapp.jxc.stock.sale.adapter
 * @Description: 从订单添加退货列表适配器
 */
class SalesReturnSelectGoodsByOrderAdapter(
        private val context: Context,
        private val numChange: (Int) -> Unit,
        private val modifyPrice: (Int, Double) -> Unit,
        private var list: MutableList<SalesOrderDetailGoodsList> = mutableListOf()
) :
        RecyclerView.Adapter<SalesReturnSelectGoodsByOrderAdapter.GoodsViewHolder>() {

    // Shared by every nested SKU adapter to parse each SKU's propIds JSON.
    private val gson = Gson()

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        val detail = list[position]

        viewHolder.itemView.apply {
            goods_name_text.text = detail?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + detail?.articleNumber
            price_name_text.text = "退货价："
            // A missing price is shown as 0.00; for example, 12.5 is formatted as ￥12.50.
            cost_price_text.text = "￥" + String.format("%.2f", detail?.goodsShareEquallyPrice ?: 0.0)
            edit_image_btn.clickWithTrigger {
                // Passes the position captured at bind time and the price currently shown, so the
                // caller can pass both back into updateGoodsPrice.
                modifyPrice(position, detail?.goodsShareEquallyPrice ?: 0.0)
            }

            val imageUrl = detail?.imageUrl
            goods_pop_image.run {
                setTag(R.id.goods_pop_image, imageUrl)
                // A remote load happens only for a non-empty URL; otherwise the placeholder is
                // set, so a recycled view does not keep an earlier item's picture.
                if (getTag(R.id.goods_pop_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                    checkImageUrl(imageUrl)
                    ImageLoader.load(goods_pop_image, "https://api.inventory.example//img" + imageUrl, R.mipmap.no_picture, R.mipmap.no_picture)
                } else {
                    setImageResource(R.mipmap.no_picture)
                }
            }

            /*
            * Sku适配器
            * */
            sku_recycler.layoutManager = LinearLayoutManager(context)
            // Goods without SKU data get no inner adapter, which also clears any SKU rows left
            // over from a recycled view.
            if (detail?.purchaseOrderViewGoodsSkuVO != null) {
                // The callback receives the sum of returnNum over this goods item's SKUs and
                // stores it as customReturnNum. It then totals customReturnNum across every goods
                // item, counting null as 0, so numChange gets the order-wide total; for example,
                // goods A with 2 and goods B with 3 reports 5.
                sku_recycler.adapter = detail.purchaseOrderViewGoodsSkuVO?.let { SalesReturnChildAdapter(context, it) { number: Int ->
                    detail.customReturnNum = number
                    var count = 0
                    list.forEach {
                        count += it?.customReturnNum ?: 0
                    }
                    numChange(count)
                }}
            } else {
                sku_recycler.adapter = null
            }
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): GoodsViewHolder {
        return GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_order_return_list, p0, false))
    }

    // Holds no fields; rows reach their views through synthetic view properties on itemView.
    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * 子列表适配器
     */
    inner class SalesReturnChildAdapter(
            private val context: Context,
            private val children: List<SalesOrderDetailGoodsSku?>,
            private val numChange: (Int) -> Unit
    ) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Position 0 is a header row built from the first SKU. A list of 3 SKUs therefore shows 4
         * rows, while an empty list shows none, not even the header.
         */
        override fun getItemCount(): Int {
            return if (children.isEmpty()) {
                children.size
            } else {
                children.size + 1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // ChildViewHolder is created for every position above 0 (see getItemViewType), so
            // position - 1 indexes children.
            if (viewHolder is ChildViewHolder) {

                // 首行为标题行，数据下标需减一
                val list = children[position - 1]

                // propIds holds a JSON array of property items. Here each item's propvName fills
                // one of up to three value labels, while the header uses the propName of the same
                // items as column titles.
                val popList =
                        if (list?.propIds != null) {
                            val jsonType = object : TypeToken<List<PropidsItem?>>() {}.type
                            gson.fromJson(list?.propIds, jsonType) as List<PropidsItem>?
                        } else null

                viewHolder.itemView.run {
                    // Lists of one to three properties fill that many labels, and the unused label
                    // slots are hidden.
                    when (popList?.size) {
                        1 -> {
                            prop_name_1.text = popList?.get(0)?.propvName
                            prop_name_2.visibility = View.GONE
                            prop_name_3.visibility = View.GONE
                        }
                        2 -> {
                            prop_name_1.text = popList?.get(0)?.propvName
                            prop_name_2.text = popList?.get(1)?.propvName
                            prop_name_3.visibility = View.GONE
                        }
                        3 -> {
                            prop_name_1.text = popList?.get(0)?.propvName
                            prop_name_2.text = popList?.get(1)?.propvName
                            prop_name_3.text = popList?.get(2)?.propvName
                        }
                    }
                    // canReturnQty is both the displayed returnable count and the stepper's upper
                    // limit; the current returnNum, defaulting to 0, sets the stepper's starting
                    // value.
                    purchase_num_text.text = list?.canReturnQty?.toString() ?: "0"
                    //设置最大值
                    add_sub_view.setMax(list?.canReturnQty ?: 0)
                    //设置当前值
                    add_sub_view.setNumber(list?.returnNum ?: 0)

                    // On each stepper change, the text is parsed into this SKU's returnNum, with
                    // empty text meaning 0. The sum over all sibling SKUs then goes to numChange,
                    // which stores it as the goods item's customReturnNum.
                    add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
                        override fun setAddOrSubListener() {
                            val str = add_sub_view.getNumber()
                            list?.returnNum = if (str.isEmpty()) 0 else str.toInt()
                            var count = 0
                            children.forEach {
                                count += (it?.returnNum ?: 0)
                            }

                            numChange(count)
                        }

                        // Hitting the maximum or minimum triggers no action here.
                        override fun setWarnMaxListener(maxValue: Int) {

                        }

                        override fun setWarnMinListener(minValue: Int) {

                        }
                    })

                }
            } else {
                // Every SKU row is labelled with the property names of the first SKU.
                val list = children[0]

                val popList =
                        if (list?.propIds != null) {
                            val jsonType = object : TypeToken<List<PropidsItem?>>() {}.type
                            gson.fromJson(list?.propIds, jsonType) as List<PropidsItem>?
                        } else null

                viewHolder.itemView.run {
                    when (popList?.size) {
                        1 -> {
                            title_name_1.text = popList?.get(0)?.propName
                            title_name_2.visibility = View.GONE
                            title_name_3.visibility = View.GONE
                        }
                        2 -> {
                            title_name_1.text = popList?.get(0)?.propName
                            title_name_2.text = popList?.get(1)?.propName
                            title_name_3.visibility = View.GONE
                        }
                        3 -> {
                            title_name_1.text = popList?.get(0)?.propName
                            title_name_2.text = popList?.get(1)?.propName
                            title_name_3.text = popList?.get(2)?.propName
                        }
                    }

                    title_name_4.text = "可退数"
                    title_name_5.text = "退货数"

                    // Batch minus lowers each SKU whose returnNum is above 0 by one and leaves
                    // zeros unchanged. It then reports the new sum and rebinds all rows so the
                    // steppers show the new values; for example, 0, 2, 1 become 0, 1, 0 and report
                    // 1.
                    batch_sub_ib.clickWithTrigger {
                        var count = 0
                        children.forEach {
                            if ((it?.returnNum ?: 0) > 0) {
                                it?.returnNum = it?.returnNum?.minus(1)
                            }
                            count += it?.returnNum ?: 0
                        }
                        numChange(count)
                        notifyDataSetChanged()
                    }

                    // Batch plus raises each SKU still below its canReturnQty by one; for example,
                    // returns 1 and 3 with limits 2 and 3 become 2 and 3 and report 5.
                    batch_add_ib.clickWithTrigger {
                        var count = 0
                        children.forEach {
                            if ((it?.returnNum ?: 0) < (it?.canReturnQty ?: 0)) {
                                it?.returnNum = (it?.returnNum ?: 0) + 1
                            }
                            count += it?.returnNum ?: 0
                        }
                        numChange(count)
                        notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * View type 0, used only at position 0, inflates the header layout; every other type
         * inflates the SKU row layout.
         */
        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
            return if (p1 == 0) ChildTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_order_return_child_list_title, p0, false)) else ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_order_return_child_list, p0, false))
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 0 else 1
        }
    }

    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ChildTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Writes the new price into the goods item and rebinds only that row, which reformats the
    // price text and gives the edit button the new value.
    fun updateGoodsPrice(position: Int, price: Double){
        val detail = list[position]
        detail?.goodsShareEquallyPrice = price
        notifyItemChanged(position)
    }

    // Clears and refills the same list instance rather than replacing it, so the reference
    // returned earlier by getData shows the new rows.
    fun setData(data: List<SalesOrderDetailGoodsList>){
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()

    }

    // Returns the live backing list, not a copy, so it includes every returnNum, customReturnNum
    // and price edit made through the rows.
    fun getData(): List<SalesOrderDetailGoodsList> {
        return list
    }
}
