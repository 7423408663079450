/*
 * Renders a print preview of exchange-return orders as three nested RecyclerView levels: each
 * order row shows its order number and hosts a product list, and each product row hosts a SKU
 * list. One SalesExchangeOrderTemp is handed down through every level and sets text scaling,
 * divider spacing and which fields are visible. The nested adapters read printArr entries by fixed
 * index (10–15), while the outer adapter matches them by printPropType. Rows come from the
 * constructor or from addItems, and every bind installs a new child adapter built from the row
 * being bound.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.order.ProductModelItem
import com.melbebex.android.jxc.bean.order.SaleProductSkuModelItem
import com.melbebex.android.jxc.bean.order.SaleRefundItemListItem
import com.melbebex.android.jxc.bean.cash.sales.NewSkuAttribute
import com.melbebex.android.jxc.bean.print.SalesExchangeOrderTemp
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.scaleTextSizes
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_sales_order_return_temp_child.view.*
import kotlinx.android.synthetic.main.item_saler_order_temp.view.*
import kotlinx.android.synthetic.main.layout_exchange_order_return_order_info_item.view.*
import com.google.gson.reflect.TypeToken
import util.MoneyUtil

/**
 * Top-level adapter with one row per SaleRefundItemListItem; orderTemp is read at bind time, so
 * changing it only shows after rows rebind.
 */
class ExchangeReturnInfoAdapter(
    private var context: Context,
    var orderTemp: SalesExchangeOrderTemp? = null,
    val items: MutableList<SaleRefundItemListItem> = mutableListOf(),
) :
    RecyclerView.Adapter<ExchangeReturnInfoAdapter.OrderInfoViewHolder>() {

    inner class OrderInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds one ProductModelItem per row; it gets the orderTemp from the outer bind, not from the
     * outer field, so both levels use the same template for a given bind.
     */
    inner class ProductListAdapter(
        var context: Context,
        private var orderTemp: SalesExchangeOrderTemp?,
        val products: List<ProductModelItem>,
    ) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

        inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Declared at this level so the nested SkuListAdapter can build it.
         */
        inner class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_saler_order_temp, parent, false)
            return ProductViewHolder(view)
        }

        override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
            val product = products[position]
            holder.itemView.run {
                // A new layout manager is set on every bind, replacing any left over from the
                // row's previous use.
                rv_list.layoutManager = LinearLayoutManager(context)
                // Recycled rows keep their decorations, so without this loop each rebind would
                // stack one more divider.
                while (rv_list.itemDecorationCount > 0) rv_list.removeItemDecorationAt(0)
                // Divider size is lineSpacing × 8, for example lineSpacing 2 gives 16, and with no
                // template it falls back to 1 × 8 = 8.
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(
                        createDividerDrawable(context, (orderTemp?.lineSpacing ?: 1) * 8)
                    )
                    rv_list.addItemDecoration(this)
                }

                // printArr[10] controls the product name; when printArr is non-null it needs at
                // least 11 entries, because get(10) does no bounds check.
                if (orderTemp?.printArr?.get(10)?.isPrint == 1) tv_item_salerOrderTempProductName.visibility = View.VISIBLE
                else tv_item_salerOrderTempProductName.visibility = View.GONE

                p_layout.setDividerDrawable(
                    createDividerDrawable(
                        context,
                        (orderTemp?.lineSpacing ?: 1) * 8
                    )
                )
                tv_item_salerOrderTempProductName.text = product?.name
                // Uses the template font size and falls back to 14f when the template or its font
                // is missing.
                scaleTextSizes(p_layout, orderTemp?.font?.toFloat() ?: 14f)
                // Null SKU entries are dropped; a missing productSkuModel gives a null list, which
                // SkuListAdapter reports as zero rows.
                rv_list.adapter =
                    SkuListAdapter(product?.productSkuModel?.filterNotNull(), product)
            }
        }

        override fun getItemCount(): Int = products.size

        /**
         * Inner class of ProductListAdapter, so context and orderTemp here come from the
         * product-level adapter.
         */
        inner class SkuListAdapter(
            private val skuList: List<SaleProductSkuModelItem>?,
            private val product: ProductModelItem?,
        ) :
            RecyclerView.Adapter<SkuViewHolder>() {

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int,
            ): SkuViewHolder {
                val view =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_sales_order_return_temp_child,
                            parent,
                            false
                        )
                return SkuViewHolder(view)
            }

            @SuppressLint("SetTextI18n")
            override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
                val sku = skuList?.get(position)
                holder.itemView.run {
                    // printArr[11].printContentType picks the identifier shown: 0 and 1 use the
                    // product's article number and barcode, 2 and 3 use the SKU's own. Any other
                    // value, or null, leaves the text unchanged.
                    when (orderTemp?.printArr?.get(11)?.printContentType) {
                        // 文章编号

                        0 -> tv_sales_refund_temp_sku_number.text = product?.articleNumber
                        // 条形码

                        1 -> tv_sales_refund_temp_sku_number.text = product?.barcode
                        // 文章编号

                        2 -> tv_sales_refund_temp_sku_number.text = sku?.articleNumber
                        // 条形码

                        3 -> tv_sales_refund_temp_sku_number.text = sku?.barcode
                    }

                    tv_sales_order_return_temp_sku_name.text =
                        formatSkuAttributes(sku?.skuAttribute)
                    // refundPrice is a string and is shown as is, with no reformatting.
                    tv_sales_order_return_temp_sku_price.text = "￥" + sku?.refundPrice
                    tv_sales_order_return_temp_sku_exchange_num.text = sku?.num.toString()

                    tv_sales_order_return_temp_total.text =
                        "￥" + String.format(
                            "%.2f",
                            MoneyUtil.multiply((sku?.refundPrice ?: "0.0").toDouble(), sku?.num ?: 0, 2)
                        )


                    // The cast requires the root of item_sales_order_return_temp_child to be a
                    // ViewGroup.
                    scaleTextSizes(this as ViewGroup, orderTemp?.font?.toFloat() ?: 14f)
                    LL_salerOrderTemp_child.setDividerDrawable(
                        createDividerDrawable(context, (orderTemp?.lineSpacing ?: 1) * 8)
                    )

                    // Indices 11 to 15 switch the five SKU columns on or off: number, attributes,
                    // price, quantity and total.
                    if (orderTemp?.printArr?.get(11)?.isPrint == 1) tv_sales_refund_temp_sku_number.visibility = View.VISIBLE
                    else tv_sales_refund_temp_sku_number.visibility = View.GONE
                    if (orderTemp?.printArr?.get(12)?.isPrint == 1) tv_sales_order_return_temp_sku_name.visibility = View.VISIBLE
                    else tv_sales_order_return_temp_sku_name.visibility = View.GONE
                    if (orderTemp?.printArr?.get(13)?.isPrint == 1) tv_sales_order_return_temp_sku_price.visibility = View.VISIBLE
                    else tv_sales_order_return_temp_sku_price.visibility = View.GONE
                    if (orderTemp?.printArr?.get(14)?.isPrint == 1) tv_sales_order_return_temp_sku_exchange_num.visibility = View.VISIBLE
                    else tv_sales_order_return_temp_sku_exchange_num.visibility = View.GONE
                    if (orderTemp?.printArr?.get(15)?.isPrint == 1) tv_sales_order_return_temp_total.visibility = View.VISIBLE
                    else tv_sales_order_return_temp_total.visibility = View.GONE

                    // Right-aligns the last visible column: the total when it is shown, otherwise
                    // the quantity if the total is hidden.
                    if (tv_sales_order_return_temp_total.visibility == View.VISIBLE) {
                        tv_sales_order_return_temp_total.gravity = Gravity.END
                    } else if (tv_sales_order_return_temp_total.visibility == View.GONE && tv_sales_order_return_temp_sku_exchange_num.visibility == View.VISIBLE) {
                        tv_sales_order_return_temp_sku_exchange_num.gravity = Gravity.END
                    }
                }
            }

            override fun getItemCount(): Int = skuList?.size ?: 0

            /**
             * 格式化sku属性数据
             */
            fun formatSkuAttributes(skuJsonProperty: String?): String {
                var attributes = ""
                // A null JSON string skips parsing and returns "".
                skuJsonProperty?.run {

                    // A TypeToken is needed because List<NewSkuAttribute> loses its element type
                    // at runtime, and Gson needs the full generic type.
                    val type = object : TypeToken<List<NewSkuAttribute>>() {}.type
                    val allSkuAttributes =
                        Gson().fromJson<List<NewSkuAttribute>>(
                            skuJsonProperty,
                            type
                        )

                    // Only the first value of each attribute is used, so
                    // [{values:[Red,Dark]},{values:[L]}] becomes "Red,L" once the trailing comma
                    // is cut.
                    for (attr in allSkuAttributes) {
                        // An attribute with null or empty values adds an empty slot, giving
                        // "Red,".
                        attributes += (attr?.values?.firstOrNull() ?: "") + ","
                    }
                    // This guard lets an empty attribute array return "" and stops substring from
                    // being called with a negative end.
                    if (attributes.isNotEmpty()) {
                        attributes = attributes.substring(0, attributes.length - 1)
                    }
                }
                return attributes
            }
        }
    }
    /**
     * The order-level row holds the order number, the template-driven header views and the product
     * list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderInfoViewHolder {
        return OrderInfoViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_exchange_order_return_order_info_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: OrderInfoViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.run {
            // The order row is scaled and spaced the same way as the nested rows, so all three
            // levels use one font and one line spacing.
            scaleTextSizes(pa_layout, orderTemp?.font?.toFloat() ?: 14f)
            pa_layout
                .setDividerDrawable(
                    createDividerDrawable(
                        context,
                        (orderTemp?.lineSpacing ?: 1) * 8
                    )
                )

            rv_saler_sku_list.layoutManager = LinearLayoutManager(context)
            // Unlike the nested adapters, this pass finds entries by printPropType, so the order
            // of printArr does not matter here. Entries whose type isn't 10–15 or 17 are ignored.
            orderTemp?.run {
                printArr?.forEach {
                    // Type 17 controls the order-number view. It sits outside the when, so it is
                    // checked alongside the 10–15 cases.
                    if (it?.printPropType == 17) {
                        it?.run {
                            if (isPrint == 1) {
                                tvSaleCenterTempItemOrderNo.visibility = View.VISIBLE
                            } else {
                                tvSaleCenterTempItemOrderNo.visibility = View.GONE
                            }
                        }
                    }
                    // Types 10 to 15 toggle the views with those ids in this row; the safe calls
                    // leave any view that is absent here untouched.
                    when(it?.printPropType) {
                        10 -> {
                            if (it?.isPrint == 1) tv_item_salerOrderTempProductName?.visibility = View.VISIBLE
                            else tv_item_salerOrderTempProductName?.visibility = View.GONE
                        }

                        11 -> {
                            if (it?.isPrint == 1) tv_sales_refund_temp_sku_number?.visibility = View.VISIBLE
                            else tv_sales_refund_temp_sku_number?.visibility = View.GONE
                        }

                        12 -> {
                            if (it?.isPrint == 1) tv_sales_order_return_temp_sku_name?.visibility = View.VISIBLE
                            else tv_sales_order_return_temp_sku_name?.visibility = View.GONE
                        }

                        13 -> {
                            if (it?.isPrint == 1) tv_sales_order_return_temp_sku_price?.visibility = View.VISIBLE
                            else tv_sales_order_return_temp_sku_price?.visibility = View.GONE
                        }

                        14 -> {
                            if (it?.isPrint == 1) tv_sales_order_return_temp_sku_exchange_num?.visibility = View.VISIBLE
                            else tv_sales_order_return_temp_sku_exchange_num?.visibility = View.GONE
                        }

                        15 -> {
                            if (it?.isPrint == 1) tv_sales_order_return_temp_total?.visibility = View.VISIBLE
                            else tv_sales_order_return_temp_total?.visibility = View.GONE
                        }
                    }
                }
            }

            // Each row must have a non-null item and productModel, because the !! operators throw
            // NullPointerException when either is missing.
            tvSaleCenterTempItemOrderNo.text = item?.orderNum
            rv_saler_sku_list.adapter =
                ProductListAdapter(
                    context,
                    orderTemp,
                    item!!.productModel!!
                )
        }

    }

    /**
     * Counts order rows only; products and SKUs are counted by their own adapters.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Appends to the existing rows instead of replacing them, and a null list does nothing.
     * notifyDataSetChanged rebinds every row, which rebuilds every nested adapter.
     */
    fun addItems(list: List<SaleRefundItemListItem>?) {
        list?.run {
            items?.addAll(this)
            notifyDataSetChanged()
        }
    }
}
