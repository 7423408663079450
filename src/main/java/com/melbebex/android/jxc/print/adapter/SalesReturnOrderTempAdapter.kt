/*
 * Builds the print preview of a sales return order as nested lists. The outer adapter shows one
 * row per goods item with an optional name title, and each row hosts an inner SKU adapter for
 * code, spec, price, quantity and line total. Both adapters read the shared temp settings when
 * they bind: font size, line spacing, and printArr entries 8 to 13, which switch fields on and
 * off. Goods arrive through addGoods, and a changed temp shows only after the rows are bound
 * again.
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
import com.melbebex.android.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderGoods
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderGoodsSku
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.setChildrenTextSize
import kotlinx.android.synthetic.main.item_saler_order_temp.view.*
import kotlinx.android.synthetic.main.item_sales_order_return_temp_child.view.*
import util.MoneyUtil

/**
 * @Description 销售退货单打印设置
 */
class SalesReturnOrderTempAdapter(
    var context: Context,
    var temp: SalesOrderReturnTemp? = null,
    val goodsList: MutableList<SalesReturnOrderGoods> = mutableListOf()
) : RecyclerView.Adapter<SalesReturnOrderTempAdapter.GoodsViewHolder>() {
    override fun getItemCount(): Int {
        return goodsList.size
    }

    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        val item = goodsList[position]
        viewHolder.itemView.run {
            // Each bind gives the inner list a new LinearLayoutManager, so a recycled row never
            // keeps the previous goods' layout state.
            rv_sku.layoutManager = LinearLayoutManager(context)

            // Entry 8 of printArr decides the goods-name title, and a null temp, printArr or entry
            // hides it.
            val isPrintGoodsName = temp?.printArr?.get(8)?.isPrint == 1
            tv_goods_title.visibility = if (isPrintGoodsName) View.VISIBLE else View.GONE
            tv_goods_title.text = item?.goodsName
            // Text size falls back to 14 when temp or its font is null.
            p_layout.setChildrenTextSize(temp?.font?.toFloat() ?: 14f)
            // The parent goods is passed along so the inner adapter can fill the code column with
            // goods-level article number or barcode.
            rv_sku.adapter = SalesReturnSkuAdapter(item?.purchaseOrderViewGoodsSkuVO?.toMutableList<SalesReturnOrderGoodsSku?>(), item)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        return GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_saler_order_temp, parent, false))
    }

    inner class SalesReturnSkuAdapter(
        private val skuList: MutableList<SalesReturnOrderGoodsSku?>?,
        private val goods: SalesReturnOrderGoods?
    ) :
        RecyclerView.Adapter<SkuViewHolder>() {
        override fun getItemCount(): Int {
            // A null SKU list gives zero rows instead of failing.
            return skuList?.size ?: 0
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: SkuViewHolder, position: Int) {
            val item = skuList?.get(position)
            viewHolder.itemView.run {
                // Entry 9's printContentType picks the code source: 0 and 1 use the goods' article
                // number or barcode, 2 and 3 use the SKU's own; any other value leaves tv_code's
                // text as it already was.
                when (temp?.printArr?.get(9)?.printContentType) {
                    0 -> {//货号
                        tv_code.text = goods?.articleNumber
                    }
                    1 -> {//商品条码
                        tv_code.text = goods?.barcode

                    }
                    2 -> {//规格货号
                        tv_code.text = item?.articleNumber

                    }
                    3 -> {//规格条码
                        tv_code.text = item?.barcode
                    }
                    else -> {
                    }
                }

                tv_sku.text = item?.propString
                // Shows the retail price with two decimals, or ￥0.00 when the SKU or price is
                // null.
                tv_price.text = "￥${String.format("%.2f", item?.retailPrice ?: 0.00)}"
                tv_sku_account.text = item?.transQty.toString()
                // The total uses goodsTransactionPrice, not the retail price shown beside it,
                // times transQty rounded to 2 places; for example 12.5 × 3 gives ￥37.50.
                tv_sku_total.text = "￥${String.format("%.2f", MoneyUtil.multiply((item?.goodsTransactionPrice ?: 0.00),(item?.transQty ?: 0), 2))}"
                (this as ViewGroup).setChildrenTextSize(temp?.font?.toFloat() ?: 14f)

                // Divider height is lineSpacing × 8, so the default 1 gives 8 and a spacing of 2
                // gives 16.
                ll_sku_detail.dividerDrawable =
                    createDividerDrawable(context, (temp?.lineSpacing ?: 1) * 8)

                //根据打印设置控制各字段显示
                tv_code.visibility = if (temp?.printArr?.get(9)?.isPrint == 1) View.VISIBLE else View.GONE
                // Entries 10 to 13 map in order to spec, price, quantity and total.
                tv_sku.visibility = if (temp?.printArr?.get(10)?.isPrint == 1) View.VISIBLE else View.GONE
                tv_price.visibility = if (temp?.printArr?.get(11)?.isPrint == 1) View.VISIBLE else View.GONE
                tv_sku_account.visibility = if (temp?.printArr?.get(12)?.isPrint == 1) View.VISIBLE else View.GONE
                tv_sku_total.visibility = if (temp?.printArr?.get(13)?.isPrint == 1) View.VISIBLE else View.GONE
                // The end-most visible numeric column is right-aligned: the total if shown, else
                // the quantity.
                if (tv_sku_total.visibility == View.VISIBLE) {
                    tv_sku_total.gravity = Gravity.END
                } else if (tv_sku_total.visibility == View.GONE && tv_sku_account.visibility == View.VISIBLE) {
                    tv_sku_account.gravity = Gravity.END
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            return SkuViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_sales_order_return_temp_child, parent, false)
            )
        }
    }

    /**
     * A null list is ignored, and a non-null list is appended after any existing goods, not put in
     * their place.
     */
    fun addGoods(list: MutableList<SalesReturnOrderGoods>?) {
        list?.run {
            goodsList.addAll(this)
            notifyDataSetChanged()
        }
    }


    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
