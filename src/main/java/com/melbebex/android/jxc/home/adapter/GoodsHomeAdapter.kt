/*
 * Shows goods as rows in a RecyclerView, with each row's buttons, multi-select checkbox and row
 * click reported to the caller through the constructor's callbacks. The GoodsBean objects in
 * goodsList hold the UI state: isChecked for selection, isShowBottomMenu for the expanded action
 * menu, and isShelf for shelf status. onBindViewHolder redraws a row from its bean each time the
 * row is bound. Changes made through updateGoods, toggleShelf, removeItem, selectAll or selectMode
 * edit the beans first and then call a notify method, so the affected rows are bound again.
 */
package com.melbebex.android.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.glide.ImageLoader

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.GoodsBean
import com.melbebex.android.jxc.common.checkPermission
import com.melbebex.android.jxc.common.getBoolean
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImageUrl
import com.melbebex.android.jxc.common.showUpgradeTip

import res.ViewIds

import util.MoneyUtil

/**
 * A simple [RecyclerView.Adapter] subclass.
 * 首页-商品列表Adapter
 */
class GoodsHomeAdapter(
    private val context: Context,
    private val childClick: (viewId: Int, item: GoodsBean?, position: Int) -> Unit,
    private val itemClick: (position: Int, item: GoodsBean?) -> Unit,
    list: MutableList<GoodsBean?> = mutableListOf(),
    private val selectedNum: (selectedItems: MutableList<GoodsBean?>, selectAll: Boolean) -> Unit
) : RecyclerView.Adapter<GoodsHomeAdapter.ViewHolder>() {

    /**
     * Holds the same list object the caller passed in, not a copy, so changes made here and by the
     * caller are visible to both.
     */
    private val goodsList: MutableList<GoodsBean?> = list

    //是否开启多选模式
    var selectMode = false
        set(value) {
            // Every row is rebound because each row's checkbox, normal-mode view and menu button
            // visibility depend on this flag.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = goodsList.size

    /**
     * 更新商品列表
     * @param data 待更新商品列表
     * @param clear 是否清空旧数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateGoods(data: MutableList<GoodsBean?>, clear: Boolean) {
        // With clear false the data is appended, which suits loading more pages. With clear true
        // the old rows are replaced.
        if (clear) {
            goodsList.clear()
        }
        goodsList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 切换商品上下架状态
     * @param position 商品列表下标
     */
    fun toggleShelf(position: Int) {
        // A null bean is left unchanged, but its row is still rebound. Any value other than 1
        // becomes 1.
        goodsList[position]?.apply {
            isShelf = if (isShelf == 1) 0 else 1
        }
        notifyItemChanged(position)
    }

    /**
     * 从列表中删除指定条目
     * @param pos 待删除条目下标
     */
    fun removeItem(pos: Int) {
        // An index outside the list throws before any notify call is made.
        goodsList.removeAt(pos)
        notifyItemRemoved(pos)
        // Rebinds the rows from pos to the end. The click lambdas capture position when a row is
        // bound, so rows below the removed one would otherwise report their old, shifted index.
        notifyItemRangeChanged(pos, itemCount)
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val goodsBean = goodsList[position]
        val itemView = viewHolder.itemView
        val moreTextView = itemView.findViewById<AppCompatImageButton>(ViewIds.open_bottom_menu_ib)
        // The layouts are swapped directly for immediate feedback. The flag stored on the bean
        // lets the check further down restore the same state when the row is bound again.
        moreTextView.clickWithTrigger {

            itemView.findViewById<LinearLayout>(ViewIds.goods_info_layout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(ViewIds.bottom_menu_layout).visibility = View.VISIBLE
            goodsBean?.isShowBottomMenu = true
        }

        val closeTextView = itemView.findViewById<AppCompatImageButton>(ViewIds.close_bottom_ib)
        closeTextView.clickWithTrigger {

            itemView.findViewById<LinearLayout>(ViewIds.goods_info_layout).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(ViewIds.bottom_menu_layout).visibility = View.GONE
            goodsBean?.isShowBottomMenu = false
        }

        val purchaseTextView = itemView.findViewById<TextView>(ViewIds.purchase_text_view)
        // block runs when the service and permission checks pass. Otherwise the permission lambda
        // shows the upgrade tip.
        purchaseTextView.clickCheckServiceExpiresAndPermission(
            block = {
                childClick(R.id.purchase_text_view, goodsBean, position)
            },
            permissionString = "采购进货",
            permission = {
                showUpgradeTip(itemView.context)
            }
        )

        val shelfTextView = itemView.findViewById<TextView>(ViewIds.shelf_text_view)
        // This value picks the permission name here and the button label at the end of the method.
        val isShelf = goodsBean?.isShelf == 1
        shelfTextView.clickCheckServiceExpiresAndPermission(
            block = {
                childClick(R.id.shelf_text_view, goodsBean, position)
            },
            permissionString = if (isShelf) "下架商品" else "上架商品",
            permission = {
                showUpgradeTip(itemView.context)
            }
        )

        val printTextView = itemView.findViewById<TextView>(ViewIds.print_text_view)
        printTextView.clickWithTrigger {
            childClick(R.id.print_text_view, goodsBean, position)
        }

        val editTextView = itemView.findViewById<TextView>(ViewIds.edit_text_view)
        editTextView.clickCheckServiceExpiresAndPermission(
            block = {
                childClick(R.id.edit_text_view, goodsBean, position)
            },
            permissionString = "编辑商品",
            permission = {
                showUpgradeTip(itemView.context)
            }
        )

        val checkBox = itemView.findViewById<CheckBox>(ViewIds.check_box)
        // The tag is set before isChecked changes. The listener from the previous binding is still
        // attached, so setting isChecked fires it. That listener compares this new tag with its
        // own bean's articlenumber, finds no match, and leaves the old bean unchanged.
        checkBox.setTag(R.id.check_box, goodsBean?.articlenumber)
        checkBox.isChecked = goodsBean?.isChecked ?: false
        // In select mode a row tap toggles the checkbox, which fires the listener below, whether
        // or not the permission check passes. Outside select mode the tap opens the item only if
        // the check passes.
        itemView.clickCheckServiceExpiresAndPermission(
            block = {
                if (checkBox.visibility == View.VISIBLE) {
                    checkBox.isChecked = !checkBox.isChecked
                } else {
                    itemClick(position, goodsBean)
                }
            },
            permissionString = "查看商品",
            permission = {
                if (checkBox.visibility == View.VISIBLE) {
                    checkBox.isChecked = !checkBox.isChecked
                } else {
                    showUpgradeTip(itemView.context)
                }
            }
        )

        // Each change rescans the whole list, so the callback always gets the full current
        // selection rather than only the row that changed.
        checkBox.setOnCheckedChangeListener { _, isChecked ->

            // Only update the bean still bound to this recycled view
            if (itemView.findViewById<CheckBox>(ViewIds.check_box).getTag(R.id.check_box) == goodsBean?.articlenumber) goodsBean?.isChecked =
                isChecked
            val list = mutableListOf<GoodsBean?>().apply {
                goodsList.forEach { goods ->
                    if (goods?.isChecked == true) {
                        add(goods)
                    }
                }
            }

            // An empty goodsList gives 0 == 0, so it is reported as all selected.
            val selectAll = list.size == goodsList.size
            selectedNum(list, selectAll)
        }

        if (selectMode) {
            checkBox.visibility = View.VISIBLE
            itemView.findViewById<View>(ViewIds.normal_mode_view).visibility = View.GONE
            moreTextView.visibility = View.GONE
        } else {
            checkBox.visibility = View.GONE
            itemView.findViewById<View>(ViewIds.normal_mode_view).visibility = View.VISIBLE
            moreTextView.visibility = View.VISIBLE
        }


        // Select mode hides the menu without clearing isShowBottomMenu, so the menu reappears when
        // select mode is turned off.
        if (goodsBean?.isShowBottomMenu == true && !selectMode) {
            itemView.findViewById<LinearLayout>(ViewIds.goods_info_layout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(ViewIds.bottom_menu_layout).visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.goods_info_layout).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(ViewIds.bottom_menu_layout).visibility = View.GONE
        }

        itemView.findViewById<TextView>(ViewIds.goods_name_text_view).text = goodsBean?.goodsName ?: ""
        // A SKU item shows its propstring in place of the retail price. The two views are switched
        // in both branches because recycled rows keep whatever visibility they had before.
        if (goodsBean?.isSkuBoo == true) {
            itemView.findViewById<TextView>(ViewIds.retail_price_text_view).visibility = View.GONE
            val skuTextView = itemView.findViewById<TextView>(ViewIds.sku_text_view)
            skuTextView.visibility = View.VISIBLE
            skuTextView.text = goodsBean?.propstring ?: ""
        } else {
            val retailPriceTextView = itemView.findViewById<TextView>(ViewIds.retail_price_text_view)
            retailPriceTextView.visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.sku_text_view).visibility = View.GONE
            retailPriceTextView.text =
                "￥${String.format("%.2f", goodsBean?.retailPrice ?: 0.0)}"
        }

        itemView.findViewById<TextView>(ViewIds.goods_num_text_view).text =
            itemView.context.getString(R.string.goods_num) + "${goodsBean?.articlenumber}"
        // Without the permission, the cost price is masked rather than hidden, which keeps the
        // layout the same.
        if (checkPermission("成本价").boolean) {
            itemView.findViewById<AppCompatTextView>(ViewIds.cost_price_text_view).text =
                "￥${String.format("%.2f", goodsBean?.costPrice ?: 0.0)}"
        } else {
            itemView.findViewById<AppCompatTextView>(ViewIds.cost_price_text_view).text = "***"
        }

        val goodsStock = goodsBean?.goodsStock ?: 0
        // Values above 9999 are shown as a count of ten-thousands capped at 99. For example,
        // 1,500,000 divided by 10000 gives 150, which is over 99, so the text is "99+w".
        itemView.findViewById<TextView>(ViewIds.stock_text_view).text = if (goodsStock > 9999) {
            val divideStock = MoneyUtil.divide(goodsStock, 10000, 0).toInt()
            if (divideStock > 99) "99+w" else divideStock.toString() + "+w"
        } else {
            goodsStock.toString()
        }

        val goodsTotalsales = goodsBean?.goodsTotalsales ?: 0
        // Uses the same scaling and cap as the stock text.
        itemView.findViewById<TextView>(ViewIds.sales_text_view).text = if (goodsTotalsales > 9999) {
            val divideStock = MoneyUtil.divide(goodsTotalsales, 10000, 0).toInt()
            if (divideStock > 99) "99+W" else divideStock.toString() + "+W"
        } else {
            goodsTotalsales.toString()
        }

        val goodsImage = goodsBean?.imageurl
        val view = itemView.findViewById<ImageView>(ViewIds.picture_image)
        view.setTag(R.id.picture_image, goodsImage)
        // A null or empty URL falls back to the placeholder image. Both loader arguments are the
        // same placeholder, so it is also shown while the image loads and if loading fails.
        if (view.getTag(R.id.picture_image) == goodsImage && !goodsImage.isNullOrEmpty()) {
            ImageLoader.load(
                view,
                "https://api.shop.example//img" + formatImageUrl(goodsImage),
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        } else {
            view.setImageResource(R.mipmap.no_picture)
        }

        // isShelf equal to 1 selects the obtained label; any other value selects the shelf label.
        shelfTextView.text =
            itemView.context.getString(if (isShelf) R.string.obtained else R.string.shelf)
    }

    /**
     * Every row uses the same layout, so viewType is not used.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_goods_home_list, viewGroup, false)
    )

    /**
     * 全选/取消全选
     * @param isSelected 是否选中
     */
    @SuppressLint("NotifyDataSetChanged")
    fun selectAll(isSelected: Boolean) {
        // Only the beans are updated. Rebinding every row then sets each checkbox, which fires the
        // listener and reports the new selection through selectedNum.
        goodsList.forEach {
            it?.isChecked = isSelected
        }
        notifyDataSetChanged()
    }

    /**
     * Holds no view references, so onBindViewHolder looks up each view with findViewById on every
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
