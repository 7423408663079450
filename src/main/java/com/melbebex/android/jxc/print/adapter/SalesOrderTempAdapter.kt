/*
 * Shows a print preview of a sales order as a list of products, and each product row holds a
 * nested list with one row per SKU. The outer adapter binds the product name and hands the
 * product's non-null SKUs to a new SkuItemAdapter. Both levels read the shared orderTemp template:
 * printArr entries 18 to 24 turn columns on or off, and entry 19's printContentType picks which
 * code is shown. The template's font sets text size and its lineSpacing sets row spacing. Products
 * come in through the constructor or addProducts, which adds to the list and refreshes it.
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
import com.melbebex.android.jxc.bean.order.ProductModelItem
import com.melbebex.android.jxc.bean.order.SaleProductSkuModelItem
import com.melbebex.android.jxc.bean.cash.sales.NewSkuAttribute
import com.melbebex.android.jxc.bean.print.SalesExchangeOrderTemp
import com.melbebex.android.jxc.common.scaleTextSizes
import com.melbebex.android.jxc.common.createSpacerDrawable
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_saler_order_temp.view.*
import kotlinx.android.synthetic.main.item_sales_order_temp_child.view.*
import com.google.gson.reflect.TypeToken
import util.MoneyUtil

/**
 * The adapter owns products and changes it only in addProducts; orderTemp is read on every bind,
 * so a new template value shows up on the next rebind.
 */
class SalesOrderTempAdapter(
    private val context: Context,
    private var orderTemp: SalesExchangeOrderTemp? = null,
    private val products: MutableList<ProductModelItem> = mutableListOf()
) : RecyclerView.Adapter<SalesOrderTempAdapter.ProductViewHolder>() {

    // NewSkuAttribute 列表的 Gson 类型
    private class SkuAttributeListToken : TypeToken<List<NewSkuAttribute?>>()

    // 取每个规格的第一个值，用逗号拼接
    private fun parseSkuValues(skuAttributeJson: String?): String {
        /**
         * A null JSON string gives an empty string. A null attribute, or one with no values, adds
         * an empty item. So [{values:[Red,Dark]}, null, {values:[L]}] becomes "Red,,L". A new Gson
         * is built on every call, and JSON that cannot be parsed throws.
         */
        return skuAttributeJson?.let {
            Gson().fromJson<List<NewSkuAttribute?>>(
                it,
                SkuAttributeListToken().type
            ).joinToString(",") { attr ->
                attr?.values?.firstOrNull() ?: ""  // 使用 ?: 处理空安全
            }
        } ?: ""
    }

    /**
     * Holds no fields; onBindViewHolder finds the child views through the synthetic accessors on
     * itemView.
     */
    inner class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // SKU适配器
    inner class SkuItemAdapter(
        private val context: Context,
        private val skuItems: List<SaleProductSkuModelItem>?,
        private val product: ProductModelItem?
    ) : RecyclerView.Adapter<SkuViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
            // position stays below getItemCount, so skuItems is not null whenever this runs.
            val skuItem = skuItems?.get(position)
            holder.itemView.apply {
                val codeText = holder.itemView.codeText
                // Values 0 and 1 take the code from the product, and 2 and 3 take it from the SKU.
                // Any other value leaves the text that the recycled view already had.
                when (orderTemp?.printArr?.get(19)?.printContentType) {
                    0 -> codeText.text = product?.articleNumber
                    1 -> codeText.text = product?.barcode
                    2 -> codeText.text = skuItem?.articleNumber
                    3 -> codeText.text = skuItem?.barcode
                }
                val skuAttributeText = holder.itemView.skuAttributeText
                skuAttributeText.text =
                    parseSkuValues(skuItem?.skuAttribute)
                val priceText = holder.itemView.priceText
                priceText.text = "￥${"%.2f".format((skuItem?.retailPrice ?: product?.retailPrice ?: "0.00").toDouble())}"

                val discountText = holder.itemView.discountText
                discountText.text =
                    if (skuItem?.preferentialRate == 10.0 || skuItem?.preferentialRate == 0.0) "- -" else "${skuItem?.preferentialRate}折"

                val numText = holder.itemView.numText
                numText.text = skuItem?.num.toString()
                val realPriceText = holder.itemView.realPriceText
                (skuItem?.realPrice ?: "0.0").let {
                    "￥${"%.2f".format(MoneyUtil.multiply(it.toDouble(), skuItem?.num ?: 0, 2))}".also { lineTotal ->
                        realPriceText.text = lineTotal
                    }
                }
                // With no template font, text scales to 14.
                scaleTextSizes(this as ViewGroup, orderTemp?.font?.toFloat() ?: 14f)

                // The divider height is lineSpacing times 8, so the default of 1 gives 8.
                skuLayout.dividerDrawable = createSpacerDrawable(context, (orderTemp?.lineSpacing ?: 1) * 8)
                codeText.visibility =
                    if (orderTemp?.printArr?.get(19)?.isPrint == 1) View.VISIBLE else View.GONE
                skuAttributeText.visibility =
                    if (orderTemp?.printArr?.get(20)?.isPrint == 1) View.VISIBLE else View.GONE
                priceText.visibility =
                    if (orderTemp?.printArr?.get(21)?.isPrint == 1) View.VISIBLE else View.GONE
                discountText.visibility =
                    if (orderTemp?.printArr?.get(22)?.isPrint == 1) View.VISIBLE else View.GONE
                numText.visibility =
                    if (orderTemp?.printArr?.get(23)?.isPrint == 1) View.VISIBLE else View.GONE
                realPriceText.visibility =
                    if (orderTemp?.printArr?.get(24)?.isPrint == 1) View.VISIBLE else View.GONE

                // 最右侧可见的一列（实付、数量或折扣）文字居右
                when {
                    // Only the right-most visible column, out of total, quantity and discount, is
                    // aligned to the end. For example, if the total is hidden and the quantity is
                    // shown, numText aligns right.
                    realPriceText.visibility == View.VISIBLE -> {
                        realPriceText.gravity = Gravity.END
                    }
                    realPriceText.visibility == View.GONE && numText.visibility == View.VISIBLE -> {
                        numText.gravity = Gravity.END
                    }
                    realPriceText.visibility == View.GONE && numText.visibility == View.GONE
                            && discountText.visibility == View.VISIBLE -> {
                        discountText.gravity = Gravity.END
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            // The row is inflated with parent for its layout params but not attached; RecyclerView
            // attaches it itself.
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_sales_order_temp_child, parent, false)
            return SkuViewHolder(view)
        }

        override fun getItemCount(): Int {
            return skuItems?.size ?: 0
        }
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products!![position]
        holder.itemView.apply {
            position.let {
                val recyclerView = holder.itemView.recyclerView
                // Each bind builds a new layout manager and SKU adapter, so a recycled product row
                // fully replaces its nested list.
                recyclerView.layoutManager = LinearLayoutManager(context)
                val itemName = holder.itemView.itemName
                itemName.visibility =
                    if (orderTemp?.printArr?.get(18)?.isPrint == 1) View.VISIBLE else View.GONE
                itemName.text = product.name
                scaleTextSizes(holder.itemView.p_layout, orderTemp?.font?.toFloat() ?: 14f)
                val skuAdapter = SkuItemAdapter(
                    context,
                    product.saleProductSkuModel?.filterNotNull(),
                    product
                )
                recyclerView.adapter = skuAdapter
            }
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_saler_order_temp, parent, false)
        return ProductViewHolder(view)
    }

    fun addProducts(products: List<ProductModelItem>?) {
        // A null list is ignored. Other lists are added to the current products rather than
        // replacing them, and notifyDataSetChanged rebinds every row.
        if (products != null) {
            this.products.addAll(products)
            notifyDataSetChanged()
        }
    }

}
