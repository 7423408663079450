/*
 * Renders a purchase order as a two-level list for a print template preview. Each order line item
 * becomes a row that holds its goods name and a nested list of its SKUs. The outer adapter binds
 * one detail per row and hands that detail and its SKU list to a new GoodsSkuAdapter, which fills
 * the code, spec, price, quantity and total columns. Both levels read the same template held in
 * temp: printArr entries 8 to 13 switch single columns on when isPrint is 1, font sets the text
 * size and lineSpacing sets the row spacing. Details arrive only through the constructor or
 * addDetails, which appends and redraws the whole list.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.android.jxc.common.setChildrenTextSize
import com.melbebex.android.jxc.common.createDividerDrawable

import util.MoneyUtil

/**
 * temp may be null. In that case every isPrint check fails, so the goods name and all toggled
 * columns are hidden, the font falls back to 14, the spacing factor falls back to 1, and no
 * content code is chosen.
 */
class PurchaseOrderTempAdapter (
    var context: Context,
    private var temp: PurchaseOrderTemp? = null,
    private val details: MutableList<PurchaseOrderDetail> = mutableListOf()
) : RecyclerView.Adapter<PurchaseOrderTempAdapter.ParentViewHolder>() {

    override fun getItemCount(): Int {
        return details.size
    }

    /**
     * Each bind builds a new LinearLayoutManager and a new GoodsSkuAdapter, so a recycled row is
     * given the SKU list of its current detail rather than the one it showed before.
     */
    override fun onBindViewHolder(viewHolder: ParentViewHolder, position: Int) {
        val detail = details[position]
        viewHolder.itemView.apply {
            findViewById<RecyclerView>(R.id.rv_goods_sku).layoutManager =
                LinearLayoutManager(context)

            // Entry 8 of printArr controls the goods name. Only the value 1 shows it, so a null or
            // any other value hides it.
            val goodsNamePrintFlag = this@PurchaseOrderTempAdapter.temp?.printArr?.get(8)?.isPrint
            val isShowGoodsName = goodsNamePrintFlag == 1
            if (isShowGoodsName) {
                findViewById<AppCompatTextView>(R.id.tv_goods_name).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.tv_goods_name).visibility = View.GONE
            }
            findViewById<AppCompatTextView>(R.id.tv_goods_name).text = detail?.goodsName

            // The text size for the row container comes from the template font, falling back to 14
            // when the template or its font is null.
            findViewById<LinearLayout>(R.id.p_layout).setChildrenTextSize(
                this@PurchaseOrderTempAdapter.temp?.font?.toFloat() ?: 14F
            )
            findViewById<RecyclerView>(R.id.rv_goods_sku).adapter =
                GoodsSkuAdapter(detail?.purchaseOrderViewGoodsSkuVO, detail)
        }
    }

    /**
     * Declared inner so it can read the outer adapter's temp and context. The detail is kept
     * alongside the skus because content codes 0 and 1 are taken from the parent detail instead of
     * the SKU.
     */
    inner class GoodsSkuAdapter(
        private val skus: List<PurchaseOrderDetailSku>?,
        private val detail: PurchaseOrderDetail?
    ) :
        RecyclerView.Adapter<ChildViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: ChildViewHolder, position: Int) {
            // skus is not null whenever this runs, because getItemCount returns 0 for a null list
            // and no rows are bound.
            val sku = skus?.get(position)
            viewHolder.itemView.apply {

                // The template's tenth entry picks which code the content column shows
                val printType = temp?.printArr?.get(9)?.printContentType
                // Codes 0 and 1 show the detail's article number or barcode, and codes 2 and 3
                // show the SKU's. Any other value, including null, sets no text, so tv_content
                // keeps the text it already had.
                when(printType){
                    0 -> findViewById<AppCompatTextView>(R.id.tv_content).text = detail?.articleNumber
                    1 ->  findViewById<AppCompatTextView>(R.id.tv_content).text =  detail?.barcode
                    2 -> findViewById<AppCompatTextView>(R.id.tv_content).text = sku?.articleNumber
                    3 -> findViewById<AppCompatTextView>(R.id.tv_content).text = sku?.barcode
                }
                findViewById<AppCompatTextView>(R.id.tv_spec).text =
                    sku?.propString
                // The unit price falls back to costPrice when goodsTransactionPrice is null. For
                // example, a price of 12.5 is shown as ￥12.50.
                findViewById<AppCompatTextView>(R.id.tv_transaction_price).text =
                    "￥${String.format("%.2f", sku?.goodsTransactionPrice ?: sku?.costPrice)}"
                findViewById<AppCompatTextView>(R.id.tv_num).text = "${sku?.transQty}"
                // Unlike the unit price, the total does not consult costPrice: it uses
                // goodsTransactionPrice or 0.0, and the quantity defaults to 0. For example, price
                // 12.5 and quantity 3 pass 12.5, 3 and 2 to MoneyUtil.multiply, and the result is
                // formatted to two decimals.
                findViewById<AppCompatTextView>(R.id.tv_total_price).text =
                    "￥${
                        String.format(
                            "%.2f",
                            MoneyUtil.multiply(sku?.goodsTransactionPrice ?: 0.0, sku?.transQty ?: 0, 2)
                        )
                    }"
                (this as ViewGroup).setChildrenTextSize(temp?.font?.toFloat() ?: 14F)
                // The value passed is lineSpacing times 8. A spacing of 2 gives 16, and a null
                // template or spacing gives 8.
                findViewById<LinearLayout>(R.id.ll_child_container).apply {
                    dividerDrawable =
                        viewHolder.itemView.context.createDividerDrawable((temp?.lineSpacing
                            ?: 1) * 8)
                }
                // Entries 9 to 13 map in order to content, spec, unit price, quantity and total.
                // Each column is shown only when its isPrint is exactly 1.
                if (temp?.printArr?.get(9)?.isPrint == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.GONE
                }
                if (temp?.printArr?.get(10)?.isPrint == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_spec).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_spec).visibility = View.GONE
                }
                if (temp?.printArr?.get(11)?.isPrint == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_transaction_price).visibility =
                        View.VISIBLE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_transaction_price).visibility =
                        View.GONE
                }
                if (temp?.printArr?.get(12)?.isPrint == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_num).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_num).visibility = View.GONE
                }
                if (temp?.printArr?.get(13)?.isPrint == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_total_price).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_total_price).visibility = View.GONE
                }
                // The last visible column is aligned to the end
                if (findViewById<AppCompatTextView>(R.id.tv_total_price).visibility == View.VISIBLE) {
                    findViewById<AppCompatTextView>(R.id.tv_total_price).gravity = Gravity.END
                } else if (findViewById<AppCompatTextView>(R.id.tv_total_price).visibility == View.GONE && findViewById<AppCompatTextView>(
                        R.id.tv_num
                    ).visibility == View.VISIBLE
                ) {
                    findViewById<AppCompatTextView>(R.id.tv_num).gravity = Gravity.END
                }
            }
        }

        /**
         * Child rows are inflated from the outer adapter's context rather than from the parent
         * view's context.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
            return ChildViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_sales_order_return_temp_child, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return skus?.size ?: 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentViewHolder {
        return ParentViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_saler_order_temp, parent, false)
        )
    }


    /**
     * A null list is ignored. Otherwise the items are appended after the existing ones and the
     * whole list is redrawn.
     */
    fun addDetails(data: List<PurchaseOrderDetail>?) {
        data?.let {
            details.addAll(it)
            notifyDataSetChanged()
        }
    }

    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
