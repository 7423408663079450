/*
 * Shows the details of a purchase order for a return, with one row per goods item. Each row has a
 * name, an article number, a return price with an edit button, an image and a nested list of its
 * skus. The outer adapter owns the list of details. Each bound row builds a child adapter over
 * that detail's skus: row 0 of the child is a header with batch add and subtract buttons, and each
 * later row is a per-sku quantity stepper. When a quantity changes, the sku's returnNum is
 * updated, the per-detail sum is stored in customReturnNum, and the total across all details is
 * passed to numChange. Price edits go out through modifyPrice with the row position, and
 * updatePrice writes a price back by that same index and rebinds the row.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.image.ImageLoader2
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.formatImageUrl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_purchase_order_return_child_list.view.*
import kotlinx.android.synthetic.main.item_purchase_order_return_child_list_title.view.*
import kotlinx.android.synthetic.main.item_purchase_order_return_list.view.*

class SelectReturnOrderInfoAdapter(private val context: Context,
                                   private val numChange: (Int) -> Unit,
                                   private val modifyPrice: (Int, Double) -> Unit,
                                   private var list: MutableList<PurchaseOrderDetail?> = ArrayList()) : RecyclerView.Adapter<SelectReturnOrderInfoAdapter.OrderViewHolder>() {

    // Shared by every child adapter, since PurchaseReturnChildAdapter is an inner class, to parse
    // each sku's propIds JSON.
    private val gson = Gson()

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: OrderViewHolder, position: Int) {
        // Entries may be null; a null detail binds with null texts, a zero price and no sku list.
        val detail = list[position]
        viewHolder.itemView.run {
            goods_name_text.text = detail?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + detail?.articleNumber
            price_name_text.text = "退货价："
            // Always shows two decimals, e.g. 12.5 becomes "￥12.50", and a missing price shows
            // "￥0.00".
            cost_price_text.text = "￥${String.format("%.2f", detail?.modifyPrice ?: 0.00)}"
            edit_image_btn.clickWithTrigger {
                // The position captured at bind time is the index that updatePrice expects when
                // the new price comes back.
                modifyPrice(position, detail?.modifyPrice ?: 0.00)
            }
            val thumUrl = detail?.imageUrl
            goods_pop_image.setTag(R.id.purchase_goods_image, thumUrl)
            if (goods_pop_image.getTag(R.id.purchase_goods_image) != thumUrl || thumUrl.isNullOrEmpty()) {
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            } else {
                formatImageUrl(thumUrl)
                ImageLoader2.load(goods_pop_image, "https://api.inventory.example//img$thumUrl",
                        R.mipmap.no_picture, R.mipmap.no_picture)
            }
            // Clearing the adapter first matters on a recycled row: without it, a detail with no
            // sku list would still show the previous row's skus.
            sku_recycler.layoutManager = LinearLayoutManager(context)
            sku_recycler.adapter = null
            detail?.purchaseOrderViewGoodsSkuVO?.let {
                // The child reports the sum of this detail's sku returnNum values. That sum is
                // cached on the detail and then added up over all details. For example, skus at 2
                // and 1 give 3; with another detail caching 4, numChange receives 7.
                sku_recycler.adapter = PurchaseReturnChildAdapter(context, it, {
                    detail?.customReturnNum = it
                    var sum = 0
                    list.forEach { data ->
                        sum += data?.customReturnNum ?: 0
                    }
                    numChange(sum)
                })
            }
        }
    }

    // The view type is ignored because every detail row uses the same layout.
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): OrderViewHolder {
        val view = LayoutInflater.from(context).inflate(
                R.layout.item_purchase_order_return_list,
                parent,
                false
        )
        return OrderViewHolder(view)
    }

    // Holds no fields; views are reached through synthetic accessors on itemView.
    class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun updatePrice(index: Int, price: Double) {
        list[index]?.modifyPrice = price
        notifyItemChanged(index)
    }

    // Returns the adapter's own list rather than a copy, so edits through it change what is shown
    // without any notify call.
    fun getItems(): MutableList<PurchaseOrderDetail?> {
        return list
    }

    // Refills the same list instance in place, then rebinds every row.
    fun replaceItems(data: MutableList<PurchaseOrderDetail>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    // An inner class, so it can use the outer gson. The numChange given here is the per-detail
    // callback built in the outer onBindViewHolder.
    inner class PurchaseReturnChildAdapter(private val context: Context,
                                           private val children: List<PurchaseOrderDetailSku?>,
                                           private val numChange: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Only adapter position 0 is the header type; every other position is a sku row.
         */
        override fun getItemViewType(position: Int) = when (position) {
            0 -> 0
            else -> 1
        }

        // A title row precedes the sku rows when there are any
        override fun getItemCount(): Int {
            return when {
                // With 3 skus the count is 4. With none it is 0, so the header's children[0] is
                // only read when at least one sku exists.
                children.isEmpty() -> children.size
                else -> children.size + 1
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            when (viewHolder) {
                is TitleViewHolder -> {
                    // Column headers come from the first sku only, using propName, while sku rows
                    // show propvName. A malformed propIds string makes Gson throw here.
                    val child = children[0]
                    val popList: List<PropidsItem>? = when {
                        child?.propIds?.isNotEmpty() == true -> gson.fromJson(child?.propIds, object : TypeToken<List<PropidsItem>?>() {}.type)
                        else -> null
                    }
                    viewHolder.itemView.run {
                        // Property lists of null, empty or longer than three match no branch and
                        // leave the title views as they were.
                        when {
                            popList?.size == 1 -> {
                                title_name_1.text = popList?.getOrNull(0)?.propName
                                title_name_2.visibility = View.GONE
                                title_name_3.visibility = View.GONE
                            }
                            popList?.size == 2 -> {
                                title_name_1.text = popList?.getOrNull(0)?.propName
                                title_name_2.text = popList?.getOrNull(1)?.propName
                                title_name_3.visibility = View.GONE
                            }
                            popList?.size == 3 -> {
                                title_name_1.text = popList?.getOrNull(0)?.propName
                                title_name_2.text = popList?.getOrNull(1)?.propName
                                title_name_3.text = popList?.getOrNull(2)?.propName
                            }
                        }
                        title_name_4.text = "可退数"
                        // Raises each non-null sku by one unless it is already at canReturnQty,
                        // then reports the new total. For example, (2 of 2, 0 of 5) becomes (2, 1)
                        // and reports 3.
                        batch_add_ib.click {
                            var num = 0
                            children.forEach {
                                if ((it?.returnNum ?: 0) < (it?.canReturnQty ?: 0) && it != null) {
                                    it.returnNum += 1
                                }
                                num += it?.returnNum ?: 0
                            }
                            numChange(num)
                            // Rebinding is what makes the sku steppers show the changed returnNum
                            // values.
                            notifyDataSetChanged()
                        }
                        // Lowers each positive returnNum by one, so none drops below zero, then
                        // reports the total and rebinds.
                        batch_sub_ib.click {
                            var num = 0
                            children.forEach {
                                if ((it?.returnNum ?: 0) > 0 && it != null) {
                                    it.returnNum -= 1
                                }
                                num += it?.returnNum ?: 0
                            }
                            numChange(num)
                            notifyDataSetChanged()
                        }
                    }
                }
                is SkuViewHolder -> {
                    // Subtracting one skips the header, so adapter position 1 maps to children[0].
                    val child = children[position - 1]
                    val popList: List<PropidsItem>? = when {
                        child?.propIds?.isNotEmpty() == true -> gson.fromJson(child?.propIds, object : TypeToken<List<PropidsItem>?>() {}.type)
                        else -> null
                    }
                    viewHolder.itemView.run {
                        when {
                            popList?.size == 1 -> {
                                prop_name_1.text = popList?.getOrNull(0)?.propvName
                                prop_name_2.visibility = View.GONE
                                prop_name_3.visibility = View.GONE
                            }
                            popList?.size == 2 -> {
                                prop_name_1.text = popList?.getOrNull(0)?.propvName
                                prop_name_2.text = popList?.getOrNull(1)?.propvName
                                prop_name_3.visibility = View.GONE
                            }
                            popList?.size == 3 -> {
                                prop_name_1.text = popList?.getOrNull(0)?.propvName
                                prop_name_2.text = popList?.getOrNull(1)?.propvName
                                prop_name_3.text = popList?.getOrNull(2)?.propvName
                            }
                        }
                        purchase_num_text.text = (child?.canReturnQty ?: 0).toString()
                        // The stepper's limit is the sku's returnable quantity, and it starts from
                        // the stored returnNum.
                        add_sub_view.setMax(child?.canReturnQty ?: 0)
                        add_sub_view.setNumber(child?.returnNum ?: 0)
                        // A new listener on each bind ties a recycled row to the sku it currently
                        // shows.
                        add_sub_view.setTextNumChangeListener(SkuNumChangeListener(this, child))
                    }
                }
            }
        }

        /**
         * Reads the stepper's text rather than a number. Empty text counts as 0, and any other
         * non-numeric text makes toInt throw.
         */
        inner class SkuNumChangeListener(private val itemView: View, private val sku: PurchaseOrderDetailSku?) : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                var value = itemView.add_sub_view.getNumber()
                if(value.isEmpty()){
                    value = "0"
                }
                // Stores the value on the sku first, so the sum below includes it. The sum then
                // goes up through the per-detail callback.
                sku?.returnNum = value.toInt()
                var num = 0
                children.forEach {
                    num += it?.returnNum ?: 0
                }
                numChange(num)
            }

            /**
             * Reaching the maximum or minimum triggers nothing here.
             */
            override fun setWarnMaxListener(position: Int) {
            }

            override fun setWarnMinListener(position: Int) {
            }
        }

        /**
         * The second parameter receives the view type from getItemViewType, so 0 inflates the
         * header layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
            return when (position) {
                0 -> {
                    val view = LayoutInflater.from(context).inflate(
                            R.layout.item_purchase_order_return_child_list_title,
                            parent,
                            false
                    )
                    TitleViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(context).inflate(
                            R.layout.item_purchase_order_return_child_list,
                            parent,
                            false
                    )
                    SkuViewHolder(view)
                }
            }
        }
    }

    // These two holder classes differ only in type; the child's onBindViewHolder uses that type to
    // choose between header and sku binding.
    class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
