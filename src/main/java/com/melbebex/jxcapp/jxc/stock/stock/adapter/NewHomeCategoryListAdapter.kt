/*
 * Shows a category tree as a flat list, in which an open node's children sit directly after it in
 * categories, indented by level. Tapping a node that has children opens it by inserting those
 * children, or closes it by removing them together with the descendants of any open children.
 * Tapping a node without children toggles its selection, clears selection elsewhere and then calls
 * childrenItemClick. Children of closed nodes are not in categories, so the selection searches and
 * resets walk the flat list and recurse only into closed nodes. hiddenCount is shared between
 * collapse and the close branch to size the removal notification.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.category.Category
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_category_list.view.*

import l.b.a.h_2

/**
 * 可展开的分类列表
 */
class NewHomeCategoryListAdapter(
    private val context: Context,
    val categories: MutableList<Category> = mutableListOf(),
    val childrenItemClick: () -> Unit
) : RecyclerView.Adapter<NewHomeCategoryListAdapter.CategoryViewHolder>() {
    // 递归收起时移除的子孙节点数量
    private var hiddenCount = 0
    /**
     * Recomputed by walking the tree on every read, so it reflects the latest toggles.
     */
    val selectedCategory: Category?
        get() = findSelected(categories)

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * 递归收起
     * @param list MutableList<Category>
     */
    fun collapse(list: MutableList<Category>) {
        // Each open node in list is closed, its children are removed from the flat list and their
        // count is added to hiddenCount, then the walk recurses so deeper open levels are removed
        // too. hiddenCount is not reset here; the caller zeroes it first.
        list.forEach {
            if (it != null && it.isOpen) {
                it.isOpen = false
                categories.removeAll(it.children!!)
                hiddenCount += it.children!!.size
                it.children?.let { it1 -> collapse(it1) }
            }
        }
    }


    /**
     * 找到选中的节点
     * @param list MutableList<Category>
     * @return Category?
     */
    fun findSelected(list: MutableList<Category>): Category? {
        // A node is checked before its hidden subtree, so the first selected node in tree order is
        // returned.
        list.forEach {
            if (it != null && it.isSelected) {
                return it
            }

            // Open nodes are not descended into because their children already appear in the flat
            // list being walked.
            if (it != null && it.children?.isNotEmpty() == true && !it.isOpen) {
                findSelected(it.children!!)?.let { selected -> return selected }
            }
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val category: Category = categories[position]
        val itemView = viewHolder.itemView
        itemView.cate_name.text = category?.name
        // Left padding grows by 20 per level, so level 2 passes 40 to h_2.a; a null category or
        // level counts as 0.
        itemView.category_layout.setPadding(h_2.a(itemView.context, 20 * (category?.level ?: 0)),0,0,0)
        if (category?.children?.isNotEmpty() == true) {
            itemView.image_layout.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so leaf names stay aligned with
            // siblings that show an arrow.
            itemView.image_layout.visibility = View.INVISIBLE
        }

        if (category != null && category?.isOpen == true) {
            itemView.image_view.setImageResource(R.mipmap.triangle_black_down)
        } else {
            itemView.image_view.setImageResource(R.mipmap.triangle_black_right)
        }

        if (category != null && category.isSelected) {
            itemView.selected_image.visibility = View.VISIBLE
            itemView.cate_name.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.blue_font_448ABF
                )
            )


        } else {
            itemView.selected_image.visibility = View.GONE
            itemView.cate_name.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black_font_333333
                )
            )
        }
        itemView.category_layout.clickWithTrigger {
            //闭合状态
            if (category?.children?.isNullOrEmpty() == false && !category!!.isOpen) {
                category!!.isOpen = true
                itemView.image_view.setImageResource(R.mipmap.triangle_black_down)
                // Children are inserted right after the tapped row, which keeps the
                // open-node-then-children order that the recursive walks rely on.
                categories.addAll(viewHolder.adapterPosition + 1, category!!.children!!)
                notifyItemRangeInserted(viewHolder.adapterPosition + 1, category!!.children!!.size)
                return@clickWithTrigger
            }
            //展开状态
            else if (category?.children?.isNotEmpty() == true && category!!.isOpen == true) {
                category!!.isOpen = false
                itemView.image_view.setImageResource(R.mipmap.triangle_black_right)
                // Example: closing a node with 3 children, one of them open with 2 children, makes
                // collapse remove the 2 grandchildren (hiddenCount 2). The 3 children are then
                // removed, and 5 rows are reported as removed.
                hiddenCount = 0
                category!!.children?.let { it1 -> collapse(it1) }
                categories.removeAll(category!!.children!!)
                notifyItemRangeRemoved(
                    viewHolder.adapterPosition + 1,
                    category!!.children!!.size + hiddenCount
                )
                return@clickWithTrigger
            } else if (category != null) {
                // Tapping a selected node deselects it. clearSelectionExcept then clears every
                // other reachable selection, so at most one node stays selected.
                category!!.isSelected = !category!!.isSelected
                clearSelectionExcept(categories, category)
                //延迟刷新列表
                itemView.postDelayed({ notifyDataSetChanged() }, 200)
            }
            // Reached only for nodes without children, because the open and close branches return
            // before this call.
            childrenItemClick()
        }
    }


    fun clearSelection() {
        clearSelectionIn(categories)
    }

    /**
     * 设置数据
     * @param data List<Category>
     * @param isFresh Boolean
     */
    fun setData(data: List<Category>, isFresh: Boolean) {
        // When isFresh is false, data is appended after the current rows, including any expanded
        // children.
        if (isFresh) {
            categories.clear()
        }
        categories.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 除当前节点外全部恢复未选中状态
     * @param list MutableList<Category>
     * @param category Category?
     */
    fun clearSelectionExcept(list: MutableList<Category>, category: Category?) {
        list.forEach {
            if (it != category && it != null && it.isSelected) {
                it.isSelected = false
            }
            if (it != null && it.children?.isNotEmpty() == true && !it.isOpen) {
                clearSelectionExcept(it.children!!, category)
            }
        }
    }

    /**
     * 清空选中状态
     * @param list MutableList<Category>
     */
    fun clearSelectionIn(list: MutableList<Category>) {
        list.forEach {
            if (it != null && it.isSelected) {
                it.isSelected = false
                // Each cleared node triggers a full redraw; no redraw happens when nothing was
                // selected.
                notifyDataSetChanged()
            }
            if (it != null && it.children?.isNotEmpty() == true && !it.isOpen) {
                clearSelectionIn(it.children!!)
            }
        }
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
