/*
 * Shows inventory-count goods as a RecyclerView list in which each card holds a nested list of its
 * SKUs, with counted and system quantities side by side. The outer adapter binds the name, article
 * number, image and delete/edit buttons, and reports button taps through clickListener with the
 * position the card was bound at. Each card gets an inner ChildAdapter built from the SKUs that
 * have a counted quantity. That adapter shows a header row, labelled from the first SKU's property
 * names, followed by one row per SKU. The items list is changed only through removeItem and
 * updateData, and one Gson instance parses property JSON for every inner adapter.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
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
import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.android.jxc.bean.stock.InventoryGoodsSkuDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import com.google.gson.Gson
import compat.ColorCompat
import com.google.gson.reflect.TypeToken
import kotlin.math.abs

/**
 * 盘点单列表适配器
 * @name InventoryListAdapter
 * @param context 上下文
 * @property items 盘点单列表
 * @property clickListener 点击事件
 */
class InventoryListAdapter(
    private val context: Context,
    private var items: MutableList<InventoryGoodsBeanDetail> = mutableListOf(),
    private val clickListener: (item: InventoryGoodsBeanDetail, type: InventoryClickType, position: Int) -> Unit,
) : RecyclerView.Adapter<InventoryListAdapter.InventoryViewHolder>() {

    // json解析工具类
    private val gson = Gson()

    /**
     * Binds one goods card, looking up its views with findViewById on every bind because the
     * holder caches no view references.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: InventoryViewHolder, position: Int) {

        var item = items[position]
        with(holder.itemView) {

            // 默认商品名称
            findViewById<TextView>(R.id.tv_goods_name).text = item.goodsName

            // 默认货号
            findViewById<TextView>(R.id.goods_num).text = context.getString(R.string.goods_num) + item.articleNumber

            // The lambdas capture position at bind time, so it stays correct only if the card is
            // rebound after earlier items are removed, as removeItem arranges.
            findViewById<ImageButton>(R.id.delete_image_btn).clickWithTrigger {
                clickListener(item, InventoryClickType.DELETE, position)
            }

            findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
                clickListener(item, InventoryClickType.EDIT, position)
            }

            // A fresh LinearLayoutManager and ChildAdapter are set on every bind, so a recycled
            // card never keeps the previous goods' SKU rows.
            var rvList = findViewById<RecyclerView>(R.id.rv_list)
            rvList.layoutManager = LinearLayoutManager(context)
            // SKUs with a null inventoryNum are dropped. filter never returns null, so the run
            // branch clears the adapter only when the SKU list itself is null.
            item.inventoryBillGoodsSkuDetailVO?.filter {
                it?.inventoryNum != null
            }?.apply {
                rvList.adapter = ChildAdapter(context, this)
            } ?: run {
                rvList.adapter = null
            }

            // 加载商品图片
            val imageUrl = item.imageUrl
            findViewById<ImageView>(R.id.goods_pop_image).run {
                // The tag is set and then read straight back, so the check reduces to whether
                // imageUrl is non-empty. Otherwise the placeholder image is shown.
                setTag(R.id.goods_pop_image, imageUrl)
                if (getTag(R.id.goods_pop_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                    // The path is appended to a fixed host, with a resize query bounding the image
                    // to 200 by 200. The placeholder is used while loading and on error.
                    ImageLoader.load(this, "https://cdn.example" + imageUrl.toImagePath() + "?x-oss-process=image/resize,m_lfit,h_200,w_200", R.mipmap.no_picture, R.mipmap.no_picture)
                } else {
                    setImageResource(R.mipmap.no_picture)
                }
            }
        }
    }

    /**
     * Inner class so that it can use the outer adapter's shared gson.
     */
    inner class ChildAdapter(private val context: Context, private val skuDetails: List<InventoryGoodsSkuDetail?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One extra row is added for the header, so 3 SKUs give 4 rows. An empty list gives 0
         * rows, with no header at all.
         */
        override fun getItemCount(): Int {
            return if (skuDetails.isEmpty()) {
                skuDetails.size
            } else {
                skuDetails.size + 1
            }
        }

        /**
         * Position 0 is the header (type 0), and every later position is a SKU row (type 1).
         * onCreateViewHolder picks the layout by these values.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is ChildViewHolder) {

                // Row positions are shifted by one for the header, so position 1 shows
                // skuDetails[0] and position 3 shows skuDetails[2].
                var item = skuDetails[position - 1]

                // 将json数据转为List<PropidsItem>
                val listData: List<PropidsItem?>? = item?.propIds?.let {
                    // propIds is a JSON array string that is parsed into property items. A null
                    // propIds leaves listData null.
                    gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }

                with(holder.itemView) {
                    // 条目右侧属性值控制item展示
                    listData.apply {
                        // Values fill from the right: the first property goes to tv_item_three,
                        // and unused slots are hidden. A null list, an empty list or one with more
                        // than three entries leaves the views as they were bound before.
                        when (this?.size) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_item_three).text = this?.get(0)?.propvName
                                findViewById<TextView>(R.id.tv_item_two).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_item_one).visibility = View.GONE
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_item_three).text = this?.get(0)?.propvName
                                findViewById<TextView>(R.id.tv_item_two).text = this?.get(1)?.propvName
                                findViewById<TextView>(R.id.tv_item_one).visibility = View.GONE
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_item_three).text = this?.get(0)?.propvName
                                findViewById<TextView>(R.id.tv_item_two).text = this?.get(1)?.propvName
                                findViewById<TextView>(R.id.tv_item_one).text = this?.get(2)?.propvName
                            }
                        }
                    }

                    // 系统数量
                    findViewById<TextView>(R.id.tv_num).text = item?.skuStock?.toString() ?: "0"

                    // 盘点数量：与系统数量的差值为正时标红显示↑，为负时标绿显示↓，相等时只显示盘点数量
                    val inventoryNum = item?.inventoryNum ?: 0
                    // Missing quantities count as 0, so a SKU with no skuStock shows "0" as its
                    // system number and its whole counted amount as the difference.
                    val skuStock = item?.skuStock ?: 0
                    val minusNum = inventoryNum - skuStock
                    when {
                        minusNum > 0 -> {
                            val content = "$inventoryNum(↑$minusNum)"
                            val spannableString = SpannableString(content)
                            val color = ForegroundColorSpan(
                                ColorCompat.getColor(
                                    context, R.color.red_font_DB3030
                                )
                            )
                            // The span runs from just after "(" to just before ")". For a count of
                            // 12 against a stock of 10, content is "12(↑2)" and only "↑2" is red.
                            spannableString.setSpan(
                                color, content.indexOf("(") + 1,
                                content.indexOf(")"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            findViewById<TextView>(R.id.tv_final_number).text = spannableString
                        }
                        minusNum < 0 -> {
                            // With 7 counted against 10 in stock, minusNum is -3 and the text
                            // reads "7(↓3)". abs keeps the minus sign out of the number.
                            val content = "$inventoryNum(↓${abs(minusNum)})"
                            val spannableString = SpannableString(content)
                            val color = ForegroundColorSpan(
                                ColorCompat.getColor(
                                    context, R.color.green_font_32AC3D
                                )
                            )
                            spannableString.setSpan(
                                color, content.indexOf("(") + 1,
                                content.indexOf(")"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            findViewById<TextView>(R.id.tv_final_number).text = spannableString
                        }
                        else -> {
                            // The counts are equal here, so the plain counted number is shown with
                            // no bracket.
                            findViewById<TextView>(R.id.tv_final_number).text =
                                inventoryNum.toString()
                        }
                    }
                }
            } else {

                // The header row takes its column labels from the first SKU only. This assumes all
                // SKUs share the same properties in the same order.
                var item = skuDetails[0]

                // 将json数据转为List<PropidsItem>
                val listData: List<PropidsItem?>? = item?.propIds?.let {
                    gson.fromJson<List<PropidsItem?>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }

                with(holder.itemView) {
                    // 条目右侧属性值控制item展示
                    listData.apply {
                        when (this?.size) {
                            1 -> {
                                // The header uses propName (the property name), while SKU rows use
                                // propvName (the value), so the header lines up with the row
                                // columns.
                                findViewById<TextView>(R.id.tv_delegate_item_three).text = this?.get(0)?.propName
                                findViewById<TextView>(R.id.tv_delegate_item_two).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_delegate_item_one).visibility = View.GONE
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_delegate_item_three).text = this?.get(0)?.propName
                                findViewById<TextView>(R.id.tv_delegate_item_two).text = this?.get(1)?.propName
                                findViewById<TextView>(R.id.tv_delegate_item_one).visibility = View.GONE
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_delegate_item_three).text = this?.get(0)?.propName
                                findViewById<TextView>(R.id.tv_delegate_item_two).text = this?.get(1)?.propName
                                findViewById<TextView>(R.id.tv_delegate_item_one).text = this?.get(2)?.propName
                            }
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // viewType comes from getItemViewType: 0 inflates the title layout and anything else
            // inflates the SKU row layout.
            return if (viewType == 0) {
                TitleViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_inventory_child_list_title, parent, false
                    )
                )
            } else {
                ChildViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_inventory_child_list, parent, false
                    )
                )
            }
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InventoryViewHolder {
        return InventoryViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_inventory_list, parent, false
            )
        )
    }

    /**
     * 移除条目
     * @param position 位置
     */
    fun removeItem(position: Int) {
        // removeAt throws if position is out of range, so callers must pass a position that is
        // currently valid.
        items.removeAt(position)
        notifyItemRemoved(position)
        // Rebinding every card from position onward refreshes the positions captured by the click
        // lambdas in onBindViewHolder.
        notifyItemRangeChanged(position, itemCount)
    }

    /**
     * 刷新条目
     * @param data 刷新条目
     */
    fun updateData(data: ArrayList<InventoryGoodsBeanDetail>, isClear: Boolean = true) {
        // Passing isClear = false appends data to the current list instead of replacing it. Either
        // way the whole list is redrawn.
        if (isClear) {
            this.items.clear()
        }
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 主动刷新
     * @param item 单个item
     */
    fun refreshItem(item: InventoryGoodsBeanDetail) {
        // indexOf matches by equals, so item must equal an entry in items. If no entry matches,
        // index is -1.
        var index = items.indexOf(item)
        notifyItemChanged(index)
    }


    /**
     * 删除按钮类型枚举
     * @property DELETE 删除
     * @property EDIT 编辑
     */
    enum class InventoryClickType {
        /**
         * DELETE and EDIT are passed to clickListener to tell the caller which button on the card
         * was tapped.
         */
        DELETE,
        EDIT
    }

    // 自定义ViewHolder
    class InventoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 自定义ViewHolder
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 自定义ViewHolder
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
