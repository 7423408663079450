/*
 * Shows a category tree as a flat RecyclerView list. Expanding a node splices its children into
 * list right after it, and collapsing removes them again, along with any open descendants. Each
 * Category's isOpen and isSelected flags are the state shared by row binding, the click handler
 * and the recursive helpers. Searches and clears walk the flat list and descend only into
 * collapsed nodes. Tapping a row without children toggles its selection, clears every other
 * reachable selection and calls childrenItemClick.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.category.Category
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_category_list.view.*
import org.jetbrains.anko.dip

class NewHomeCategoryListAdapter(
    private val context: Context,
    val list: MutableList<Category> = mutableListOf(),
    val childrenItemClick: () -> Unit
) : RecyclerView.Adapter<NewHomeCategoryListAdapter.CategoryViewHolder>() {
    /**
     * Counts the rows of open nested descendants that removeChildren takes out during a collapse,
     * so the removal notification covers them as well as the direct children.
     */
    private var expandedCount = 0

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val bean = list[position]

        with(viewHolder.itemView) {
            tv_group_name.text = bean?.name
            // Indent grows by 20dp per level: a level-2 category gets 40dp of left padding, and a
            // null level gets none.
            category_layout.setPadding(context.dip(20 * (bean?.level ?: 0)), 0, 0, 0)

            if (bean?.children.isNullOrEmpty()) {
                rl_triangle.visibility = View.INVISIBLE
            } else {
                rl_triangle.visibility = View.VISIBLE
            }

            if (bean?.isOpen == true) {
                iv_triangle.setImageResource(R.mipmap.triangle_black_down)
            } else {
                iv_triangle.setImageResource(R.mipmap.triangle_black_right)
            }

            if (bean?.isSelected == true) {
                iv_type_select.visibility = View.VISIBLE
                tv_group_name.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.blue_font_448ABF
                    )
                )
            } else {
                iv_type_select.visibility = View.GONE
                tv_group_name.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_font_333333
                    )
                )
            }

            category_layout.clickWithTrigger {
                // Expanding inserts the children starting at the row below the tapped one; for
                // example, a parent at position 2 with 3 children fills positions 3 to 5.
                if (bean != null && !bean.children.isNullOrEmpty() && !bean.isOpen) {
                    bean.isOpen = true
                    iv_triangle.setImageResource(R.mipmap.triangle_black_down)
                    list.addAll(
                        viewHolder.adapterPosition + 1,
                        bean.children
                    )
                    notifyItemRangeInserted(
                        viewHolder.adapterPosition + 1,
                        bean.children.size
                    )
                } else if (bean != null && !bean.children.isNullOrEmpty() && bean.isOpen) {
                    bean.isOpen = false
                    iv_triangle.setImageResource(R.mipmap.triangle_black_right)
                    // Reset before removeChildren adds the child counts of open descendants.
                    // Collapsing a parent with 3 children, one of them open with 2 children,
                    // removes 5 rows starting just below the parent.
                    expandedCount = 0
                    removeChildren(bean.children)
                    list.removeAll(bean.children)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        bean.children.size + expandedCount
                    )
                } else {
                    // Rows without children toggle their own selection and clear it from every
                    // other reachable category before a delayed full refresh; childrenItemClick
                    // runs on every such tap, even when bean is null.
                    bean?.let {
                        it.isSelected = !it.isSelected
                        deselectExcept(list, it)
                        postDelayed({ notifyDataSetChanged() }, 200)
                    }
                    childrenItemClick?.invoke()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)
        )

    /**
     *  取消所有选择
     */
    fun clearSelection() {
        clearSelectedIn(list)
    }

    /**
     *  收起分类列表
     */
    private fun removeChildren(list: List<Category>) {
        // The parameter list shadows the adapter's list, so removals go to this.list. Each open
        // child is marked closed, and its children are removed before recursing into them, so
        // deeper open levels are also removed.
        list.forEach {
            if (it != null && it.isOpen) {
                it.isOpen = false
                this.list.removeAll(it.children!!)
                expandedCount += it.children.size
                removeChildren(it.children)
            }
        }
    }

    /**
     *  查找已选择分类
     */
    fun findSelected(): Category? = findSelectedIn(list)

    /**
     *  分类列表插入数据
     */
    fun updateData(data: MutableList<Category>, isReplace: Boolean) {
        // With isReplace false, the new data is appended after the existing rows.
        if (isReplace) list.clear()

        list.addAll(data)

        notifyDataSetChanged()
    }


    private fun deselectExcept(list: List<Category?>, target: Category?) {
        list.forEach {
            if (it != target && it?.isSelected == true) {
                it.isSelected = false
            }
            // Open nodes are not descended into, because their children already appear in the flat
            // list and are visited there.
            if (it != null && !it.children.isNullOrEmpty() && !it.isOpen) {
                deselectExcept(it.children, target)
            }
        }
    }

    /**
     * 清除分组选择
     */
    private fun clearSelectedIn(list: List<Category?>) {
        list.forEach {
            if (it != null) {
                if (it.isSelected) {
                    it.isSelected = false
                    notifyDataSetChanged()
                }
            }
            if (it != null && !it.children.isNullOrEmpty() && !it.isOpen) {
                clearSelectedIn(it.children)
            }
        }
    }

    /**
     * 查询已选中分组
     */
    private fun findSelectedIn(list: List<Category?>): Category? {
        // Returns the first selected category in flat-list order, checking each node before its
        // hidden children; returns null if none is selected.
        list.forEach {
            if (null != it && it.isSelected)
                return it
            if (it != null && !it.children.isNullOrEmpty() && !it.isOpen) {
                findSelectedIn(it.children)?.let { selected -> return selected }
            }
        }
        return null
    }


    /**
     * View Holder
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
