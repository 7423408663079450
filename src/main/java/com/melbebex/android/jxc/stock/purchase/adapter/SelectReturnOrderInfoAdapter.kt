/*
 * Shows purchase order lines chosen for return, each with its name, article number, return price
 * and image, plus a nested list of its SKUs where the user sets how many units to return. The
 * outer adapter binds one PurchaseOrderDetail per row and builds a new PurchaseReturnChildAdapter
 * over that detail's SKU list. Quantity edits flow upward: a SKU's returnNum is written in place,
 * the child sums its SKUs into the detail's customReturnNum, and the outer adapter sums all
 * details into the total passed to numChange. Price edits leave through modifyPrice, and
 * updateModifyPrice stores a new price and rebinds that row.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.imagePath
import com.melbebex.jxc.library.view.AddOrSubView
import com.google.gson.Gson
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_order_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_order_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_order_return_list.view.*
import com.google.gson.reflect.TypeToken

/**
 * numChange receives the grand total of return units across every detail; modifyPrice receives the
 * row position and that row's current price; list is mutated in place by binding, price updates
 * and replaceDetails.
 */
class SelectReturnOrderInfoAdapter(
    private val context: Context,
    private val numChange: ((lastCommodityNum: Int) -> Unit),
    private val modifyPrice: ((position: Int, lastPrice: Double) -> Unit),
    private var list: MutableList<PurchaseOrderDetail> = mutableListOf(),
) : RecyclerView.Adapter<SelectReturnOrderInfoAdapter.OrderViewHolder>() {

    /**
     * One Gson shared by every child adapter to parse each SKU's propIds JSON text.
     */
    private val gson: Gson = Gson()

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the live backing list, so the returnNum, customReturnNum and modifyPrice values
     * written during editing are what the caller reads.
     */
    fun getDetails(): List<PurchaseOrderDetail> {
        return list
    }

    /**
     * Inner so it can reuse the outer gson; row 0 is the header with property names and batch
     * buttons, and rows 1 to n map to the SKUs.
     */
    inner class PurchaseReturnChildAdapter(
        private val context: Context,
        private val children: List<PurchaseOrderDetailSku>,
        private val numChange: (lastNumber: Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // A non-empty list gets an extra header row at position 0
        override fun getItemCount(): Int {
            return if (children.isEmpty()) children.size
            else children.size + 1
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Type 0 comes only from getItemViewType for position 0.
            return when (viewType) {
                0 -> TitleViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_order_return_child_list_title, parent, false)
                )
                else -> SkuViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_purchase_order_return_child_list, parent, false)
                )
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is SkuViewHolder) {
                // Shifted by one for the header row, so position 1 binds children[0].
                val sku = children[position - 1]
                val propIds = sku?.propIds
                // A null propIds gives a null list, which matches no branch below and leaves the
                // value views untouched.
                val propList = propIds?.let {
                    gson.fromJson<List<PropidsItem>?>(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }
                // Sizes 1 to 3 fill that many value views and hide the rest; any other size
                // changes nothing here.
                when (propList?.size) {
                    1 -> {
                        viewHolder.itemView.propValue1.text = propList?.get(0)?.propvName
                        viewHolder.itemView.propValue2.visibility = View.GONE
                        viewHolder.itemView.propValue3.visibility = View.GONE
                    }

                    2 -> {
                        viewHolder.itemView.propValue1.text = propList?.get(0)?.propvName
                        viewHolder.itemView.propValue2.text = propList?.get(1)?.propvName
                        viewHolder.itemView.propValue3.visibility = View.GONE
                    }

                    3 -> {
                        viewHolder.itemView.propValue1.text = propList?.get(0)?.propvName
                        viewHolder.itemView.propValue2.text = propList?.get(1)?.propvName
                        viewHolder.itemView.propValue3.text = propList?.get(2)?.propvName
                    }
                }
                viewHolder.itemView.canReturnQtyText.text = "${sku?.canReturnQty ?: 0}"
                // The stepper is capped at canReturnQty, with a null count treated as 0.
                viewHolder.itemView.add_or_sub_goods_view.setMax(sku?.canReturnQty ?: 0)
                viewHolder.itemView.add_or_sub_goods_view.setNumber(sku?.returnNum ?: 0)
                viewHolder.itemView.add_or_sub_goods_view.setTextNumChangeListener(object :
                    AddOrSubView.TextNumChangeListener {
                    override fun setAddOrSubListener() {
                        // An empty field counts as "0" so toInt does not throw when the user
                        // clears the number.
                        val returnNum = viewHolder.itemView.add_or_sub_goods_view.getNumber().let {
                            if (it.isEmpty()) "0" else it
                        }
                        sku?.returnNum = returnNum.toInt()
                        // Sums every SKU of this detail, not just the edited one; SKUs at 2, 0 and
                        // 3 report 5.
                        numChange.invoke(this@PurchaseReturnChildAdapter.children.sumOf { it?.returnNum ?: 0 })
                    }

                    // Warnings at the limits are ignored; the stepper's own max still applies.
                    override fun setWarnMaxListener(warnMax: Int) {
                    }

                    override fun setWarnMinListener(warnMix: Int) {
                    }
                })
            } else {
                // The header labels come only from the first SKU's propIds, so its property names
                // stand for the whole list.
                val sku = children[0]
                val propIds = sku?.propIds
                val propList = propIds?.let {
                    gson.fromJson<List<PropidsItem>?>(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }
                when (propList?.size) {
                    1 -> {
                        viewHolder.itemView.findViewById<TextView>(R.id.propName1).text =
                            propList?.get(0)?.propName
                        viewHolder.itemView.findViewById<TextView>(R.id.propName2).visibility = View.GONE
                        viewHolder.itemView.findViewById<TextView>(R.id.propName3).visibility = View.GONE
                    }

                    2 -> {
                        viewHolder.itemView.findViewById<TextView>(R.id.propName1).text =
                            propList?.get(0)?.propName
                        viewHolder.itemView.findViewById<TextView>(R.id.propName2).text =
                            propList?.get(1)?.propName
                        viewHolder.itemView.findViewById<TextView>(R.id.propName3).visibility = View.GONE
                    }

                    3 -> {
                        viewHolder.itemView.findViewById<TextView>(R.id.propName1).text =
                            propList?.get(0)?.propName
                        viewHolder.itemView.findViewById<TextView>(R.id.propName2).text =
                            propList?.get(1)?.propName
                        viewHolder.itemView.findViewById<TextView>(R.id.propName3).text =
                            propList?.get(2)?.propName
                    }
                }
                viewHolder.itemView.canReturnLabel.text = "可退数"
                // Batch add raises each SKU by one unless it is already at canReturnQty: 0 of 3
                // becomes 1, 2 of 2 stays 2.
                viewHolder.itemView.batch_add_ib.click {
                    this@PurchaseReturnChildAdapter.children.forEach {
                        if ((it?.returnNum ?: 0) < (it?.canReturnQty ?: 0) && it != null) {
                            it.returnNum++
                        }
                    }
                    numChange.invoke(this@PurchaseReturnChildAdapter.children.sumOf { it?.returnNum ?: 0 })
                    // Rebinds every row so each stepper shows its new number.
                    this@PurchaseReturnChildAdapter.notifyDataSetChanged()
                }
                viewHolder.itemView.batch_sub_ib.click {
                    this@PurchaseReturnChildAdapter.children.forEach {
                        // Batch subtract lowers each SKU by one and never below zero.
                        if ((it?.returnNum ?: 0) > 0 && it != null) {
                            it.returnNum--
                        }
                    }
                    numChange.invoke(this@PurchaseReturnChildAdapter.children.sumOf { it?.returnNum ?: 0 })
                    this@PurchaseReturnChildAdapter.notifyDataSetChanged()
                }
            }
        }

        /**
         * Only position 0 is the header; all other positions are SKU rows.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 0 else 1
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: OrderViewHolder, position: Int) {
        val detail = list[position]

        viewHolder.itemView.goodsNameText.text = detail?.goodsName
        viewHolder.itemView.goodsNumText.text =
            "${viewHolder.itemView.context.getString(R.string.goods_num)}${detail?.articleNumber}"

        viewHolder.itemView.returnPriceLabel.text = "退货价："
        // Two decimals after a currency sign; a null price shows as 0.00.
        viewHolder.itemView.returnPriceText.text =
            "\uffe5${String.format("%.2f", detail?.modifyPrice ?: 0.0)}"

        viewHolder.itemView.edit_image_btn.clickWithTrigger {
            // Reports the position captured at bind time together with the price shown.
            modifyPrice.invoke(position, detail?.modifyPrice ?: 0.0)
        }

        val imgUrl = detail?.imageUrl
        // The tag records which image this view was bound for before loading starts.
        viewHolder.itemView.goods_pop_image.setTag(R.id.purchase_goods_image, imgUrl)
        // Loads only when an image path exists; otherwise the no-picture placeholder is shown.
        if (viewHolder.itemView.goods_pop_image.getTag(R.id.purchase_goods_image) == imgUrl && !imgUrl.isNullOrEmpty()) {
            ImageLoader.load(
                viewHolder.itemView.goods_pop_image,
                "https://api.inventory.example//img${imgUrl.imagePath()}",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        } else {
            viewHolder.itemView.goods_pop_image.setImageResource(R.mipmap.no_picture)
        }
        viewHolder.itemView.skuRecycler.layoutManager = LinearLayoutManager(viewHolder.itemView.context)
        // Detaching the old child adapter first means that when the return below fires, the row
        // keeps no adapter rather than the previous detail's SKUs.
        viewHolder.itemView.skuRecycler.adapter = null
        viewHolder.itemView.skuRecycler.adapter = PurchaseReturnChildAdapter(
            context = viewHolder.itemView.context,
            children = detail?.purchaseOrderViewGoodsSkuVO ?: return,
            numChange = { lastNumber ->
                detail.customReturnNum = lastNumber
                numChange.invoke(this@SelectReturnOrderInfoAdapter.list.sumOf { it?.customReturnNum ?: 0 })
            }
        )
    }

    /**
     * Every outer row uses the same layout, so viewType is not read.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderViewHolder {
        return OrderViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_purchase_order_return_list, parent, false)
        )
    }

    /**
     * A null entry at position is skipped, but the row is still rebound.
     */
    fun updateModifyPrice(position: Int, price: Double) {
        list[position]?.modifyPrice = price
        notifyItemChanged(position)
    }

    /**
     * Refills the same list object, so a reference previously returned by getDetails sees the new
     * contents.
     */
    fun replaceDetails(data: List<PurchaseOrderDetail>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Plain holders; views are reached through synthetic layout properties on itemView.
     */
    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
