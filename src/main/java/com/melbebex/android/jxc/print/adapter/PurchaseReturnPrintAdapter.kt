/*
 * Renders a purchase-return order's goods as a nested print list: the outer adapter binds one row
 * per goods item, and each row holds an inner RecyclerView whose adapter binds one row per SKU of
 * that goods. Both adapters read the same print template: entries of printArr at fixed indexes (8
 * to 13) decide which columns show, font sets text size, and lineSpacing sets SKU row spacing.
 * Callers supply rows through addGoods, which appends and refreshes the whole list.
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
import com.melbebex.android.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderGoods
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderGoodsSku
import com.melbebex.android.jxc.common.createDivider
import com.melbebex.android.jxc.common.setAllTextSize
import res.ViewIds
import util.MoneyUtil

/**
 * 采购退货打印适配
 */
class PurchaseReturnPrintAdapter(
    var context: Context,
    private var temp: PurchaseOrderReturnTemp? = null,
    private val goodsList: MutableList<PurchaseReturnOrderGoods> = arrayListOf()
) : RecyclerView.Adapter<PurchaseReturnPrintAdapter.GoodsViewHolder>() {
    override fun getItemCount() = goodsList.size

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
        val goodsBean = goodsList[position]
        // Each bind installs a fresh layout manager and, below, a fresh SKU adapter, so a recycled
        // row never keeps the previous goods' SKUs.
        holder.itemView.findViewById<RecyclerView>(ViewIds.sku_recycler_view).layoutManager =
            LinearLayoutManager(holder.itemView.context)

        // Entry 8 controls the goods name; with no template, no printArr or no entry, the
        // comparison with 1 is false and the name is hidden.
        val goodsNameIsPrint = temp?.printArr?.get(8)?.isPrint == 1
        if (goodsNameIsPrint) {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_name).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_name).visibility = View.GONE
        }
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_name).text = goodsBean?.goodsName
        // Falls back to 14f when the template or its font is null.
        holder.itemView.findViewById<LinearLayout>(ViewIds.p_layout).setAllTextSize(temp?.font?.toFloat() ?: 14f)
        // The parent goods is passed along so the code column can show goods-level article number
        // or barcode.
        holder.itemView.findViewById<RecyclerView>(ViewIds.sku_recycler_view).adapter =
            PurchaseReturnSkuAdapter(goodsBean?.purchaseOrderViewGoodsSkuVO, goodsBean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): GoodsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_saler_order_temp, parent, false)
        return GoodsViewHolder(view)
    }

    inner class PurchaseReturnSkuAdapter(
        private val skuList: List<PurchaseReturnOrderGoodsSku>?,
        private val goods: PurchaseReturnOrderGoods?
    ) : RecyclerView.Adapter<SkuViewHolder>() {
        override fun getItemCount(): Int {
            return skuList?.size ?: 0
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
            val sku = skuList?.get(position)
            // Entry 9's printContentType picks the code source: 0 goods article number, 1 goods
            // barcode, 2 SKU article number, 3 SKU barcode; any other value or null leaves the
            // view's text unchanged.
            when (temp?.printArr?.get(9)?.printContentType) {
                0 -> holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_code).text = goods?.articleNumber
                1 -> holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_code).text = goods?.barcode
                2 -> holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_code).text = sku?.articleNumber
                3 -> holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_code).text = sku?.barcode
            }
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_prop).text = sku?.propString
            // Unit price uses costPrice with two decimals, e.g. 12.5 becomes 12.50; a null SKU or
            // price shows 0.00.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_price).text =
                "\uffe5" + String.format("%.2f", sku?.costPrice ?: 0.0)
            // A null SKU or null transQty prints the text "null".
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_qty).text = sku?.transQty.toString()
            // The amount multiplies goodsTransactionPrice, not the costPrice shown in the price
            // column, by transQty at scale 2, e.g. 3.5 × 4 gives 14.00.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_amount).text = "\uffe5" + String.format(
                "%.2f",
                (MoneyUtil.multiply(sku?.goodsTransactionPrice ?: 0.0, sku?.transQty ?: 0, 2))
            )
            (holder.itemView as ViewGroup).setAllTextSize(temp?.font?.toFloat() ?: 14f)
            // Divider size is lineSpacing times 8, so the default of 1 gives 8 and a lineSpacing
            // of 2 gives 16.
            holder.itemView.findViewById<LinearLayout>(ViewIds.sku_layout).dividerDrawable =
                holder.itemView.context.createDivider((temp?.lineSpacing ?: 1) * 8)

            // Despite its name, this flag reads entry 9 and controls the code column.
            val goodsNameIsPrint = temp?.printArr?.get(9)?.isPrint == 1
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.goods_code).visibility =
                if (goodsNameIsPrint) View.VISIBLE else View.GONE

            val skuNameIsPrint = temp?.printArr?.get(10)?.isPrint == 1
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_prop).visibility =
                if (skuNameIsPrint) View.VISIBLE else View.GONE

            val priceIsPrint = temp?.printArr?.get(11)?.isPrint == 1
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_price).visibility =
                if (priceIsPrint) View.VISIBLE else View.GONE

            val numIsPrint = temp?.printArr?.get(12)?.isPrint == 1
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_qty).visibility =
                if (numIsPrint) View.VISIBLE else View.GONE

            val totalPriceIsPrint = temp?.printArr?.get(13)?.isPrint == 1
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_amount).visibility =
                if (totalPriceIsPrint) View.VISIBLE else View.GONE
            // Right-align the last visible column
            if (holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_amount).visibility == View.VISIBLE) {
                // The amount column is the rightmost, so it takes end alignment whenever it shows.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_amount).gravity = Gravity.END
            } else if (holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_amount).visibility == View.GONE &&
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_qty).visibility == View.VISIBLE) {
                // With the amount hidden, quantity becomes the last column and takes end
                // alignment; if both are hidden, no gravity changes.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.sku_qty).gravity = Gravity.END
            }
        }

        /**
         * Inflates with the outer adapter's context, which this inner class can reach.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            val view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_sales_order_return_temp_child, parent, false)
            return SkuViewHolder(view)
        }
    }

    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * A null list is ignored; any other list, even empty, is appended without removing duplicates
     * and triggers a full refresh.
     */
    fun addGoods(list: List<PurchaseReturnOrderGoods>?) {
        if (list != null) {
            goodsList.addAll(list)
            notifyDataSetChanged()
        }
    }
}
