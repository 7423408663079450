/*
 * Shows a category tree as one flat RecyclerView list, where each visible row is a CategoryBean
 * (or null, which is drawn as "全部") indented by its level. Tapping a row with children and isOpen
 * false sets isOpen and inserts its children right after it in the same list. Tapping it again
 * removes those children along with any rows from open descendants. Tapping any other non-null row
 * toggles its isSelected flag, clears the flag everywhere else, reports the bean through itemClick
 * and redraws all rows 200 ms later. The shared list is the only source of rows, and each bean's
 * isOpen flag records whether its children are currently spliced into it.
 */
package com.melbebex.jxcapp.jxc.stock.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import org.jetbrains.anko.dip

/**
 * 选择商品类别逻辑
 *
 */
class CommonCustomCategoryListAdapter(
    private val context: Context,
    val list: MutableList<CategoryBean?> = ArrayList(),
    private val itemClick: (CategoryBean?) -> Unit
) : RecyclerView.Adapter<CommonCustomCategoryListAdapter.CategoryViewHolder>() {
    /**
     * Rows from deeper levels that collapseChildren removed during one collapse. It is reset to 0
     * before each collapse and added to the direct child count so the removal notice covers every
     * row that went away.
     */
    private var expandedCount = 0


    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_custom_category_list, p0, false)
        )
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val category = list[position]
        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.cate_name).text =
                category?.goodsCategoryName ?: "全部"
            // The left indent is 20dp per level, so level 2 gets 40dp and a null row or null level
            // gets none.
            findViewById<LinearLayout>(R.id.category_layout).setPadding(
                this.context.dip(
                    (category?.level ?: 0) * 20
                ), 0, 0, 0
            )
            // Leaf rows use INVISIBLE rather than GONE, so the arrow area keeps its space in the
            // layout.
            if (category != null && category.children != null && category.children!!.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.INVISIBLE
            }
            if (category != null && category.isOpen) {
                findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_down)
            } else {
                findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_right)
            }
            if (category != null && category.isSelected) {
                findViewById<ImageView>(R.id.selected_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cate_name).setTextColor(ContextCompat.getColor(this.context, R.color.blue_font_448ABF))
            } else {
                findViewById<ImageView>(R.id.selected_image).visibility = View.GONE
                findViewById<TextView>(R.id.cate_name).setTextColor(ContextCompat.getColor(this.context, R.color.black_font_333333))
            }
            // The handler uses the category from this bind and reads adapterPosition when clicked,
            // so inserts and removals start right after wherever the row sits at that moment.
            findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger {
                if (category != null && category.children != null && category.children!!.isNotEmpty() && !category.isOpen) {
                    category.isOpen = true
                    findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_down)
                    // For example, an open parent at position 3 with two children puts them at
                    // positions 4 and 5.
                    list.addAll(
                        viewHolder.adapterPosition + 1,
                        category.children as MutableList<CategoryBean?>
                    )
                    notifyItemRangeInserted(
                        viewHolder.adapterPosition + 1,
                        category.children!!.size
                    )
                } else if (category != null && category.children != null && category.children!!.isNotEmpty() && category.isOpen) {
                    category.isOpen = false
                    findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_right)
                    // For example, two children where one is open with three of its own gives
                    // collapseChildren a count of 3 and a removed range of 5 rows after the
                    // parent.
                    expandedCount = 0
                    collapseChildren(category.children!!)
                    list.removeAll(category.children!!)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        category.children!!.size + expandedCount
                    )
                } else if (category != null) {//选择类别
                    // A tap on an already selected leaf deselects it, but itemClick still receives
                    // the bean.
                    category.isSelected = !category.isSelected
                    clearSelectionExcept(list, category)
                    // Other rows are only redrawn after this delay, while itemClick below runs at
                    // once.
                    this.postDelayed(
                        {
                            notifyDataSetChanged()
                        }, 200
                    )
                    itemClick(category)
                }
            }

            // Swiping is turned off for every row, so no swipe menu can open in this list.
            findViewById<SwipeMenuLayout>(R.id.swipe_layout).setSwipeEnable(false)

        }
    }

    /**
     * If replace is false the new items are appended after the current rows, and in both cases
     * every row is redrawn.
     */
    fun setData(data: MutableList<CategoryBean?>, replace: Boolean) {
        if (replace) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Depth-first: each open child is closed, its own children are taken out of the list and
     * counted, and then its subtree is handled. This relies on every open bean having non-null
     * children.
     */
    private fun collapseChildren(children: List<CategoryBean?>) {
        for (child in children) {
            if (child != null && child.isOpen) {
                child.isOpen = false
                list.removeAll(child.children!!)
                expandedCount += child.children!!.size
                collapseChildren(child.children!!)
            }
        }
    }

    // 取消选择两级以上的，与当前不符的的类别
    private fun clearSelectionExcept(list: List<CategoryBean?>, except: CategoryBean) {
        // Beans are compared by identity, so only the passed-in instance keeps its flag. The walk
        // descends only into closed beans, because the children of open beans are already rows in
        // this list.
        for (category in list) {
            if (category !== except && category != null && category.isSelected) {
                category.isSelected = false
            }
            if (!(category?.children.isNullOrEmpty()) && !(category?.isOpen == true)) {
                clearSelectionExcept(category?.children as MutableList<CategoryBean?>, except)
            }
        }
    }
}
