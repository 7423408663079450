/*
 * Shows a category tree as a flat, indented list that expands and collapses in place, with single
 * selection. The adapter reads and changes the `isOpen` and `isSelected` flags on each
 * `CategoryBean` directly. Expanding inserts a node's children into `categories` just after it.
 * Collapsing removes those children, and any open descendants, through `collapseChildren`, which
 * counts the extra rows in `hiddenCount`. Tapping a leaf toggles its selection and clears every
 * other selection, including ones on rows that are currently hidden.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_custom_category_list.view.*
import org.jetbrains.anko.dip

class HomeCustomCategoryListAdapter(private val context: Context, val categories: MutableList<CategoryBean?> = mutableListOf()) : RecyclerView.Adapter<HomeCustomCategoryListAdapter.CategoryViewHolder>() {

    /**
     * Only meaningful during a collapse: it is reset to 0, filled by collapseChildren, then read
     * once to size the removed range.
     */
    private var hiddenCount = 0 // 记录隐藏的数量

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_custom_category_list, parent, false)
        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        viewHolder.itemView.apply {
            tv_category_title.text = category?.goodsCategoryName
            // Indents by depth, for example level 2 gives a 40dp left padding; a null category or
            // level gives none.
            category_layout.setPadding(dip(20 * (category?.level ?: 0)),0,0,0)
            if (category?.children?.isNotEmpty() == true) {
                rl_visible.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so leaf titles line up with
                // expandable ones.
                rl_visible.visibility = View.INVISIBLE
            }
            if (category?.isOpen == true) {
                iv_visible.setImageResource(R.mipmap.triangle_black_down)
            } else {
                iv_visible.setImageResource(R.mipmap.triangle_black_right)
            }

            if (category?.isSelected == true) {
                // 设置选中图片
                iv_selected.visibility = View.VISIBLE
                tv_category_title.setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                // 设置未选中图片
                iv_selected.visibility = View.GONE
                tv_category_title.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }

            // The branches are: expand a closed node with children, collapse an open one, or
            // otherwise toggle selection on a leaf.
            category_layout.clickWithTrigger {
                // 勾选
                if (category?.children?.isNotEmpty() == true && !category.isOpen!!) {
                    category.isOpen = true
                    iv_visible.setImageResource(R.mipmap.triangle_black_down)
                    // 在当前类别下添加子类别
                    categories.addAll(viewHolder.adapterPosition + 1, category.children!!)
                    notifyItemRangeInserted(viewHolder.adapterPosition + 1, category.children!!.size)
                } else if (category?.children?.isNotEmpty() == true && category.isOpen!!) {
                    category.isOpen = false
                    iv_visible.setImageResource(R.mipmap.triangle_black_right)
                    // 隐藏当前类别的子类别
                    hiddenCount = 0
                    // This must run before the direct children are removed. For example, with 3
                    // children of which one is open with 2 grandchildren, hiddenCount becomes 2
                    // and 5 rows are reported removed.
                    collapseChildren(category.children!!)
                    categories.removeAll(category.children!!)
                    // The parent's adapter position is unchanged because only rows after it were
                    // removed.
                    notifyItemRangeRemoved(viewHolder.adapterPosition + 1,
                        category.children!!.size + hiddenCount
                    )
                } else {
                    category?.let {
                        // Because deselectExcept clears every other item, at most one category
                        // stays selected. The full refresh after 200 ms then redraws every row's
                        // highlight.
                        it.isSelected = !it.isSelected
                        deselectExcept(categories, it)
                        postDelayed({
                            notifyDataSetChanged()
                        }, 200)
                    }
                }
            }

            swipe_item_custom_category.setSwipeEnable(false)
        }
    }

    /**
     * For each open child, it closes the child, drops that child's own children from the flat
     * list, adds their count to hiddenCount and then recurses. Only open nodes are walked, because
     * closed ones have no rows showing.
     */
    private fun collapseChildren(children: List<CategoryBean?>) {
        for (child in children) {
            if (child?.isOpen == true) {
                child.isOpen = false
                categories.removeAll(child.children!!)
                hiddenCount += child.children!!.size
                // 递归折叠孙子节点
                collapseChildren(child.children!!)
            }
        }
    }

    /**
     * Open nodes' children already sit in the flat list and are reached by this loop. Only closed
     * nodes are descended into, so hidden items are cleared too. The kept item is matched by
     * identity, not equality.
     */
    fun deselectExcept(list: List<CategoryBean?>, exceptItem: CategoryBean?) {
        for (item in list) {
            if (item !== exceptItem && item != null && item.isSelected) {
                item.isSelected = false
            }
            if (item != null && item.children?.isNotEmpty() == true && !item.isOpen) {
                deselectExcept(item.children!!, exceptItem)
            }
        }
    }

    /**
     * Walks the tree the same way deselectExcept does, and requests a full refresh for each item
     * it clears.
     */
    fun clearSelection(list: List<CategoryBean?>) {
        for (item in list) {
            if (item != null && item.isSelected) {
                item.isSelected = false
                notifyDataSetChanged()
            }
            if (item != null && item.children?.isNotEmpty() == true && !item.isOpen) {
                clearSelection(item.children!!)
            }
        }
    }

    fun clearSelection() {
        clearSelection(categories)
    }

    /**
     * Returns the first selected item in list order, searching depth-first into closed nodes, or
     * null when nothing is selected.
     */
    private fun findSelected(list: List<CategoryBean?>): CategoryBean? {
        for (item in list) {
            if (item != null && item.isSelected) {
                return item
            }
            if (item != null && item.children?.isNotEmpty() == true && !item.isOpen) {
                findSelected(item.children!!)?.let { return it }
            }
        }
        return null
    }

    fun getSelected() = findSelected(categories)

    /**
     * Appends to the existing rows unless clearData is true; either way, the whole list is
     * redrawn.
     */
    fun updateData(data: List<CategoryBean>, clearData: Boolean = false) {
        if (clearData) categories.clear()
        categories.addAll(data)
        notifyDataSetChanged()
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
