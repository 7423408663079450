/*
 * Shows categories as an indented tree held in one flat list. Expanding a node inserts its
 * children directly after it in items, and collapsing removes them together with any expanded
 * descendants. Indentation comes from level, the arrow shows only for nodes with children, and
 * tapping a childless node toggles its isSelected flag. The selection helpers recurse only into
 * closed nodes, because an open node's children already sit in items and are reached there.
 * expandedChildCount is shared between the collapse click and collapseChildren.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_category_list.view.*
import org.jetbrains.anko.dip

/**
 * 首页商品分类adapter
 * @property context Context
 * @property items MutableList<CategoryBean>
 */
class HomeCategoryListAdapter(
    private val context: Context,
    val items: MutableList<CategoryBean> = mutableListOf()
) : RecyclerView.Adapter<HomeCategoryListAdapter.CategoryViewHolder>() {

    /**
     * This counts the deeper rows that collapseChildren removes during one collapse, so the
     * removed range covers them as well as the direct children.
     */
    private var expandedChildCount = 0

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_category_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items[position]

        holder.itemView.apply {
            //分类名称
            cate_name.text = item?.categoryName
            //分类布局
            category_layout.setPadding(this.context.dip((item?.level ?: 0) * 20), 0, 0, 0)
            //展开收起箭头显示隐藏
            if (item?.children.isNullOrEmpty()) {
                image_layout.visibility = View.INVISIBLE
            } else {
                image_layout.visibility = View.VISIBLE
            }
            //展开收起箭头
            if (item?.isOpen == true) {
                image_view.setImageResource(R.mipmap.triangle_black_down)
            } else {
                image_view.setImageResource(R.mipmap.triangle_black_right)
            }
            //选中对号
            if (item?.isSelected == true) {
                selected_image.visibility = View.VISIBLE
                cate_name.setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                selected_image.visibility = View.GONE
                cate_name.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }
            //条目点击事件
            category_layout.clickWithTrigger {
                // Children are inserted starting at the row after the tapped one. For example, a
                // row at 3 with two children puts them at 4 and 5.
                if (!item?.children.isNullOrEmpty() && item?.isOpen == false) {
                    item?.isOpen = true
                    image_view.setImageResource(R.mipmap.triangle_black_down)
                    item?.children?.apply {
                        items.addAll(holder.adapterPosition + 1, this)
                        notifyItemRangeInserted(holder.adapterPosition + 1, this.size)
                    }
                } else if (!item?.children.isNullOrEmpty() && item?.isOpen == true) {
                    item?.isOpen = false
                    image_view.setImageResource(R.mipmap.triangle_black_right)
                    item?.children?.apply {
                        this.let { childList ->
                            expandedChildCount = 0
                            // Open descendants are closed and their rows removed before the direct
                            // children are removed. For example, if there are two children and one
                            // of them is open with three children, then 2 + 3 = 5 rows are
                            // reported removed after the tapped row.
                            collapseChildren(childList)
                            items.removeAll(childList)
                            notifyItemRangeRemoved(
                                holder.adapterPosition + 1,
                                childList.size + expandedChildCount
                            )
                        }
                    }
                } else {
                    // A node without children acts as a selectable leaf. The tap toggles it,
                    // clears every other reachable selection, and then refreshes the whole list
                    // 200 ms later through the view's postDelayed.
                    item?.run {
                        this.isSelected = !this.isSelected
                        deselectOthers(items, item)
                        postDelayed(object : Runnable {
                            override fun run() {
                                notifyDataSetChanged()
                            }
                        }, 200)
                    }
                }
            }
        }
    }

    /**
     * 分类数据更新
     */
    fun replaceItems(data: MutableList<CategoryBean>, clear: Boolean = false) {
        // With clear left false, data is appended after the existing rows.
        if (clear) {
            items.clear()
        }
        items.addAll(data)
        notifyDataSetChanged()
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun collapseChildren(children: List<CategoryBean?>) {
        children.forEach { child ->
            if (child?.isOpen == true) {
                child.isOpen = false
                // An open node is expected to have a non-null children list, because `!!` throws
                // otherwise. Removal happens level by level as the recursion goes deeper.
                child.children!!.also { grandChildren ->
                    items.removeAll(grandChildren)
                    expandedChildCount += grandChildren.size
                    collapseChildren(grandChildren)
                }
            }
        }
    }

    /**
     * The walk covers every row in items plus the children of closed nodes, so each node is
     * visited once whether or not it is shown.
     */
    private fun deselectOthers(items: List<CategoryBean?>, selected: CategoryBean?) {
        items.forEach { item ->
            if (item != selected && item?.isSelected == true) {
                item.isSelected = false
            }
            if (item?.children?.isNotEmpty() == true && item.isOpen == false) {
                deselectOthers(item.children, selected)
            }
        }
    }

    /**
     * The search is depth-first in list order and returns the first selected node it meets, or
     * null if there is none.
     */
    private fun findSelectedIn(items: List<CategoryBean?>): CategoryBean? {
        items.forEach { item ->
            if (item?.isSelected == true) {
                return item
            }
            if (item?.children?.isNotEmpty() == true && item.isOpen == false) {
                findSelectedIn(item.children)?.let { return it }
            }
        }
        return null
    }

    fun findSelected(): CategoryBean? {
        return findSelectedIn(items)
    }

    private fun clearSelection(items: List<CategoryBean?>) {
        items.forEach { item ->
            if (item?.isSelected == true) {
                item.isSelected = false
                // This refreshes the whole list each time a selected node is cleared, and not at
                // all if nothing was selected.
                notifyDataSetChanged()
            }
            if (item?.children?.isNotEmpty() == true && item.isOpen == false) {
                clearSelection(item.children)
            }
        }

    }

    fun clearSelectedItems() {
        clearSelection(items)
    }

}
