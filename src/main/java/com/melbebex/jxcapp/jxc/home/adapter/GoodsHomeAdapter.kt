/*
 * Binds a list of goods into RecyclerView rows. Each row shows name, price or spec text, article
 * number, cost, stock, sales and an image, plus a bottom menu and a check box used in selection
 * mode. Row and menu clicks go out through the childClick and itemClick callbacks. Check changes
 * go out through selectedNum, with the checked beans and whether every row is checked. Per-row
 * state (menu open, checked, shelf flag) is kept on each GoodsBean, so a recycled view is restored
 * from its bean on rebind, while selectionMode and the list are changed here by the public
 * methods, which then notify the RecyclerView.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsBean
import com.melbebex.jxcapp.jxc.common.findPermission
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.showCheckFailedTip
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_goods_home_list.view.*

import shared.core.base.lib.image.ImageLoader
import shared.core.base.lib.util.MoneyUtil

import java.util.ArrayList

class GoodsHomeAdapter( //子控件点击事件
    private val context: Context,
    private val childClick: (id: Int, goodsBean: GoodsBean?, position: Int) -> Unit,
    //商品列表Item点击事件
    private val itemClick: (position: Int, goodsBean: GoodsBean?) -> Unit,
    private val selectedNum: (list: List<GoodsBean?>, all: Boolean) -> Unit,
    private var list: MutableList<GoodsBean?> = ArrayList()
) : RecyclerView.Adapter<GoodsHomeAdapter.ViewHolder>() {

    //多选状态
    private var selectionMode = false

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_goods_home_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goodsBean = list[position]
        with(holder.itemView) {
            open_bottom_menu_ib.clickWithTrigger {
                bottom_default_layout.visibility = View.GONE
                bottom_menu_layout.visibility = View.VISIBLE
                // Stored on the bean so the open menu survives scrolling; the menu-state block
                // further down reads it back on every bind.
                goodsBean?.isShowBottomMenu = true
            }
            close_bottom_ib.clickWithTrigger {
                bottom_default_layout.visibility = View.VISIBLE
                bottom_menu_layout.visibility = View.GONE
                goodsBean?.isShowBottomMenu = false
            }

            //采购进货
            purchase_text_view.clickCheckServiceExpiresAndPermission(
                onPass = { childClick(R.id.purchase_text_view, goodsBean, position) },
                onFail = { showCheckFailedTip(context) },
                message = "采购进货"
            )
            //上架
            shelf_text_view.clickCheckServiceExpiresAndPermission(
                onPass = { childClick(R.id.shelf_text_view, goodsBean, position) },
                onFail = { showCheckFailedTip(context) },
                message = if (goodsBean?.isShelf == 1) "下架商品" else "上架商品"
            )
            // Printing goes through clickWithTrigger only, without the permission callbacks used
            // by the other menu actions.
            print_text_view.clickWithTrigger {
                childClick(R.id.print_text_view, goodsBean, position)
            }

            //编辑
            edit_text_view.clickCheckServiceExpiresAndPermission(
                onPass = { childClick(R.id.edit_text_view, goodsBean, position) },
                onFail = { showCheckFailedTip(context) },
                message = "编辑商品"
            )

            // Tags the check box with this row's article number so a listener left over from an
            // earlier binding can tell the view now belongs to another bean.
            check_box.setTag(R.id.check_box, goodsBean?.articlenumber)
            // This runs before the new listener is attached, so a change here fires the previous
            // binding's listener; its tag check then stops it from writing into its old bean.
            check_box.isChecked = goodsBean?.isChecked ?: false

            // In selection mode both branches toggle the check box, so a failed check still lets
            // the row be selected; outside it, a pass opens the item and a fail shows the tip.
            clickCheckServiceExpiresAndPermission(
                onPass = {
                    if (check_box.visibility == View.VISIBLE) {
                        check_box.isChecked = !check_box.isChecked
                    } else {
                        itemClick(position, goodsBean)
                    }
                },
                onFail = {
                    if (check_box.visibility == View.VISIBLE) {
                        check_box.isChecked = !check_box.isChecked
                    } else {
                        showCheckFailedTip(context)
                    }
                },
                message = "查看商品"
            )

            check_box.setOnCheckedChangeListener(
                CheckedChangeListener(
                    this,
                    this@GoodsHomeAdapter,
                    goodsBean,
                    position
                )
            )

            //设置多选状态与否
            if (selectionMode) {
                // Selection mode hides the menu button and divider so only the check box is
                // usable.
                check_box.visibility = View.VISIBLE
                menu_line.visibility = View.GONE
                open_bottom_menu_ib.visibility = View.GONE
            } else {
                check_box.visibility = View.GONE
                menu_line.visibility = View.VISIBLE
                open_bottom_menu_ib.visibility = View.VISIBLE
            }

            //设置菜单状态
            if (goodsBean?.isShowBottomMenu == true && !selectionMode) {
                bottom_default_layout.visibility = View.GONE
                bottom_menu_layout.visibility = View.VISIBLE
            } else {
                bottom_default_layout.visibility = View.VISIBLE
                bottom_menu_layout.visibility = View.GONE
            }

            goods_name_text.text = goodsBean?.goodsName
            //存在规格属性
            if (goodsBean?.isSkuBoo == true) {
                sale_price_text.visibility = View.GONE
                sku_format_text.visibility = View.VISIBLE
                sku_format_text.text = goodsBean.propstring
            } else {
                sale_price_text.visibility = View.VISIBLE
                sku_format_text.visibility = View.GONE
                // Formatted to two decimals, e.g. 12.5 shows as 12.50; a null bean or price shows
                // 0.00.
                sale_price_text.text = "\uFFE5${String.format("%.2f", goodsBean?.retailPrice ?: 0.00)}"
            }
            goods_num_text.text = context.getString(R.string.goods_num).plus(goodsBean?.articlenumber)
            //查看成本价权限
            if (findPermission("成本价").getBoolean()) {
                // Without the permission the cost is masked and the bean's price is not shown.
                cost_text_view.text = "\uFFE5${String.format("%.2f", goodsBean?.costPrice ?: 0.00)}"
            } else {
                cost_text_view.text = "***"
            }


            // Counts up to 9999 show as plain digits; larger counts show MoneyUtil.divide of the
            // count by 10000 at scale 0 followed by +w, and a result above 99 is capped to 99+w.
            stock_num_text.text = (if ((goodsBean?.goodsStock ?: 0) > 9999) {
                val w = MoneyUtil.divide(goodsBean?.goodsStock ?: 0, 10000, 0)
                if (w > 99) "99+w" else "${w}+w"
            } else goodsBean?.goodsStock ?: 0).toString()

            // Same rule as stock, but the suffix is an upper-case W.
            sale_num_text.text = (if ((goodsBean?.goodsTotalsales ?: 0) > 9999) {
                val w = MoneyUtil.divide(goodsBean?.goodsTotalsales ?: 0, 10000, 0)
                if (w > 99) "99+W" else "${w}+W"
            } else goodsBean?.goodsTotalsales ?: 0).toString()


            val url = goodsBean?.imageurl
            picture_image.setTag(R.id.picture_image, url)
            // An image is loaded only for a non-empty url; otherwise the placeholder is set so a
            // recycled view does not keep the previous row's picture.
            if (picture_image.getTag(R.id.picture_image) == url && !url.isNullOrEmpty()) {
                checkImageUrl(url)
                ImageLoader.loadImage(
                    picture_image,
                    "https://api.shop.example//img" + url,
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                picture_image.setImageResource(R.mipmap.no_picture)
            }
            shelf_text_view.text = context.getString(
                if (goodsBean?.isShelf == 1) {
                    R.string.obtained
                } else {
                    R.string.shelf
                }
            )
        }
    }

    /**
     * Holds the bound item view, the adapter and the bean captured at bind time, and recomputes
     * the whole selection on every change rather than tracking a count.
     */
    class CheckedChangeListener(
        private val view: View,
        private val adapter: GoodsHomeAdapter,
        private val bean: GoodsBean?,
        position: Int
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            /**
             * 勾选和边界问题
             * ListView/GridView的CheckBox重用导致问题的
             * 防止在Item view复用知识的发生
             */
            if (view.check_box.getTag(R.id.check_box) == bean?.articlenumber)
                // Written only when the view's tag still matches this bean's article number, which
                // guards against a recycled check box changing a bean it no longer shows.
                bean?.isChecked = isChecked

            val selectedGoodsList = arrayListOf<GoodsBean?>()
            var addOrRemove: Boolean
            adapter.list.forEach {
                addOrRemove = it?.isChecked == true
                if (addOrRemove) selectedGoodsList.add(it)
            }
            // The second argument is true when every bean in the list is checked; with an empty
            // list this is 0 == 0, so it is true with an empty selection.
            adapter.selectedNum(selectedGoodsList, selectedGoodsList.size == adapter.list.size)

        }

    }

    /**
     * 设置全选
     */
    fun setAllChecked(boolean: Boolean) {
        list.forEach {
            it?.isChecked = boolean
        }
        // The rebind sets each check box from the bean, and any state change there fires the
        // listener, which reports the new selection through selectedNum.
        notifyDataSetChanged()
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        // A full rebind is needed because the mode changes the visibility of views in every row.
        notifyDataSetChanged()
    }

    /**
     * 填充每页的数据
     * @param data 需要填充的数据
     * @param nPage true-清空原有数据后填充，false-追加到原有数据
     */
    fun replaceData(
        data: List<GoodsBean>,
        nPage: Boolean
    ) {
        // true clears the list first (a fresh first page); false appends the page to the rows
        // already shown.
        if (nPage) list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one are rebound so their click lambdas capture their new, shifted
        // positions instead of the old ones.
        notifyItemRangeChanged(position, itemCount)
    }

    fun toggleShelf(position: Int) {
        // 1 becomes 0 and any other value becomes 1; a null bean at that position is left
        // unchanged.
        list[position]?.isShelf = if (list[position]?.isShelf == 1) {
            0
        } else {
            1
        }
        // Rebinding the row updates the shelf button text and the permission message, which both
        // depend on isShelf.
        notifyItemChanged(position)
    }
}
