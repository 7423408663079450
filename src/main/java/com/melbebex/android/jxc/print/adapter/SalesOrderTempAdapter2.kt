/*
 * Renders a sales-order print preview as a nested list: the outer adapter shows one row per goods
 * entry, and each row holds an inner list of that entry's SKUs. Both adapters read the shared temp
 * template for font size, line spacing and per-column flags in printArr, using indexes 8 to 14.
 * The inner adapter is an inner class, so it reads the outer temp directly. Goods arrive through
 * addGoodsList, which triggers a full rebind.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.setAllTextSize
import kotlinx.android.synthetic.main.item_saler_order_temp.view.*
import kotlinx.android.synthetic.main.item_sales_order_temp_child.view.*
import util.MoneyUtil

/**
 * When temp is null, every isPrint check fails, so the columns it controls are hidden and text
 * falls back to 14f.
 */
class SalesOrderTempAdapter2(
    var context: Context,
    private var temp: SalesOrderTemp? = null,
    private val goodsList: MutableList<SalesOrderDetailGoodsList> = arrayListOf()
) :
    RecyclerView.Adapter<SalesOrderTempAdapter2.SalesOrderTempViewHolder>() {

    /**
     * Each bind gives the row a fresh LinearLayoutManager and a new SKU adapter, so the inner list
     * always matches the goods entry at this position.
     */
    override fun onBindViewHolder(holder: SalesOrderTempViewHolder, position: Int) {
        val goods = goodsList[position]
        holder.itemView.rv_list.layoutManager = LinearLayoutManager(holder.itemView.context)
        //商品名称
        holder.itemView.tv_good_name.visibility =
            if (temp?.printArr?.get(8)?.isPrint == 1) View.VISIBLE else View.GONE
        holder.itemView.tv_good_name.text = goods?.goodsName

        // Uses 14f when temp or its font is null. For example, font 18 gives 18f.
        val size = temp?.font?.toFloat() ?: 14f

        holder.itemView.p_layout.setAllTextSize(size)
        holder.itemView.rv_list.adapter =
            SalesOrderSkuAdapter(holder.itemView.context, goods?.purchaseOrderViewGoodsSkuVO, goods)
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesOrderTempViewHolder {
        return SalesOrderTempViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_saler_order_temp, parent, false)
        )
    }

    /**
     * A null list is ignored. Otherwise items are appended without removing duplicates, and every
     * row is rebound.
     */
    fun addGoodsList(list: MutableList<SalesOrderDetailGoodsList>?) {
        list?.let {
            this.goodsList.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Receives the parent goods entry so the number column and the price fallback can use
     * goods-level values.
     */
    inner class SalesOrderSkuAdapter(
        val context: Context, val skuList: MutableList<SalesOrderDetailGoodsSku>?,
        val goods: SalesOrderDetailGoodsList?
    ) : RecyclerView.Adapter<SalesOrderSkuViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SalesOrderSkuViewHolder, position: Int) {
            val sku = skuList?.get(position)
            holder.itemView.let {
                // printArr[9].printContentType picks the number source: 0 is the goods article
                // number, 1 is the goods barcode, 2 is the SKU article number and 3 is the SKU
                // barcode. Any other value leaves the text as it was.
                when (temp?.printArr?.get(9)?.printContentType) {
                    0 -> {
                        it.tv_goods_number.text = goods?.articleNumber
                    }
                    1 -> {
                        it.tv_goods_number.text = goods?.barcode
                    }
                    2 -> {
                        it.tv_goods_number.text = sku?.articleNumber
                    }
                    3 -> {
                        it.tv_goods_number.text = sku?.barcode
                    }
                }
                it.tv_specification.text = sku?.propString
                // The price prefers the SKU retail price, then the goods retail price, then 0.0,
                // always with two decimals. For example, 12.5 shows ￥12.50.
                it.tv_price.text =
                    "￥${String.format("%.2f", sku?.retailPrice ?: goods?.retailPrice ?: 0.0)}"
                // A discount of exactly 10.0 or 0.0 shows "- -". Other values show with 折, such as
                // 8.5折.
                it.tv_discount.text = if (sku?.goodsDiscount != 10.0 && sku?.goodsDiscount != 0.0)
                    "${sku?.goodsDiscount}折"
                else
                    "- -"
                it.tv_count.text = sku?.transQty.toString()
                // The total formats the result of MoneyUtil.multiply to two decimals. A null
                // transaction price becomes 0.00 and a null quantity becomes 0.
                it.tv_total.text = "￥${String.format(
                    "%.2f",
                    MoneyUtil.multiply(
                        sku?.goodsTransactionPrice ?: 0.00,
                        sku?.transQty ?: 0,
                        2
                    )
                )}"
                (it as ViewGroup).setAllTextSize(temp?.font?.toFloat() ?: 14f)
                // The divider size is lineSpacing times 8, so the default lineSpacing of 1 gives
                // 8.
                it.ll_temp.dividerDrawable =
                    it.context.createDividerDrawable((temp?.lineSpacing ?: 1) * 8)

                //显示和隐藏
                it.tv_goods_number.visibility =
                    if (temp?.printArr?.get(9)?.isPrint == 1) View.VISIBLE else View.GONE
                it.tv_specification.visibility =
                    if (temp?.printArr?.get(10)?.isPrint == 1) View.VISIBLE else View.GONE
                it.tv_price.visibility =
                    if (temp?.printArr?.get(11)?.isPrint == 1) View.VISIBLE else View.GONE
                it.tv_discount.visibility =
                    if (temp?.printArr?.get(12)?.isPrint == 1) View.VISIBLE else View.GONE
                it.tv_count.visibility =
                    if (temp?.printArr?.get(13)?.isPrint == 1) View.VISIBLE else View.GONE
                it.tv_total.visibility =
                    if (temp?.printArr?.get(14)?.isPrint == 1) View.VISIBLE else View.GONE
                // Only the rightmost visible column among total, count and discount is set to END,
                // checked in that order. The other columns keep their gravity.
                if (it.tv_total.visibility == View.VISIBLE) {
                    it.tv_total.gravity = Gravity.END
                } else {
                    if (it.tv_count.visibility == View.VISIBLE) {
                        it.tv_count.gravity = Gravity.END
                    } else {
                        if (it.tv_discount.visibility == View.VISIBLE) {
                            it.tv_discount.gravity = Gravity.END
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesOrderSkuViewHolder {
            return SalesOrderSkuViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_sales_order_temp_child, parent, false)
            )
        }

        override fun getItemCount(): Int {
            // A null SKU list shows no rows.
            return skuList?.size ?: 0
        }

    }


    class SalesOrderTempViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SalesOrderSkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
