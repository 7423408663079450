/*
 * Shows categories as a flat, expandable tree: `list` holds only the rows currently visible, and
 * each bean's `isOpen` and `isSelected` flags carry the tree state. Tapping a closed parent
 * splices its children in after it. Tapping an open parent closes it and removes its children
 * along with every row of its open descendants. Tapping a row without children toggles its
 * selection and clears the mark elsewhere. The selection helpers walk the visible rows and also
 * descend into the subtrees of closed parents, so a selected item hidden under a collapsed parent
 * is still found or cleared.
 */
package com.melbebex.jxcapp.jxc.home.adapter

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

import l.b.a.h_2

/**
 * 自定义商品分类适配器
 */
class HomeCustomCategoryListAdapter(val context: Context, val list: MutableList<CategoryBean?> = mutableListOf()) :
    RecyclerView.Adapter<HomeCustomCategoryListAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 收起时累计的已展开子分类的子项数
     */
    private var countExpand = 0

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 创建视图
     */
    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_custom_category_list, p0, false)
        )
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val category = list[position]

        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.cate_name).text = category?.goodsCategoryName

            // The indent passed to h_2.a is level times 20; for example, level 2 passes 40, and a
            // null category or level passes 0.
            findViewById<LinearLayout>(R.id.category_layout).setPadding(
                h_2.a(context, (category?.level ?: 0) * 20), 0, 0, 0
            )

            // INVISIBLE rather than GONE keeps the arrow's space on rows without children, so
            // names stay aligned with sibling rows that have an arrow.
            if (category?.children.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.INVISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.VISIBLE
            }
            
            if (category?.isOpen == true) {
                findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_down)
            } else {
                findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_right)
            }

            // Both branches set the mark and the text colour, because a recycled view keeps
            // whatever the previous item left there.
            if (category?.isSelected == true) {
                findViewById<ImageView>(R.id.selected_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cate_name).setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                findViewById<ImageView>(R.id.selected_image).visibility = View.GONE
                findViewById<TextView>(R.id.cate_name).setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }

            // A tap takes exactly one branch: a closed parent expands, an open parent collapses,
            // and any non-null row without children toggles its selection.
            findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger(action = {
                if (category != null && !category.children.isNullOrEmpty() && !category.isOpen) {
                    category.isOpen = true
                    findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_down)
                    // Children go right after the parent's current adapter position; for example,
                    // a parent at 3 with two children puts them at 4 and 5.
                    list.addAll(viewHolder.adapterPosition + 1, category.children)
                    notifyItemRangeInserted(viewHolder.adapterPosition + 1, category.children.size)
                } else if (category != null && !category.children.isNullOrEmpty() && category.isOpen) {
                    category.isOpen = false
                    findViewById<ImageView>(R.id.image_view).setImageResource(R.mipmap.triangle_black_right)
                    // getAllExpandCount only adds to countExpand, so it is zeroed here first. The
                    // removed range is the direct children plus every descendant row removed; for
                    // example, 3 children, one of them open with 2 of its own, gives a range of 5.
                    countExpand = 0
                    // Open descendants are closed and dropped from the list first, so the
                    // removeAll below only has to take out the direct children.
                    getAllExpandCount(category.children)
                    list.removeAll(category.children)
                    notifyItemRangeRemoved(viewHolder.adapterPosition + 1, category.children.size + countExpand)
                } else if (category != null) {
                    // 选择
                    category.isSelected = !category.isSelected
                    // 取消其他选中状态
                    cancelOtherSelected(list, category)
                    // 延迟 200ms 刷新列表
                    postDelayed({
                        // A full refresh is used because cancelOtherSelected can clear the mark on
                        // any row, not just the tapped one.
                        notifyDataSetChanged()
                    }, 200)
                }
            })

            // Swiping is disabled for every row bound by this adapter.
            findViewById<SwipeMenuLayout>(R.id.swipe_layout).setSwipeEnable(false)
        }
    }

    /**
     * 收起所有已展开的子分类，并累计其子分类数量
     */
    private fun getAllExpandCount(children: List<CategoryBean?>) {
        // Depth-first: each open child is marked closed, its children are removed and counted, and
        // then its own children are checked, so open levels at any depth collapse.
        children.forEach { child ->
            if (child?.isOpen == true) {
                child.isOpen = false
                list.removeAll(child.children!!)
                countExpand += child.children.size
                getAllExpandCount(child.children)
            }
        }
    }

    /**
     * 取消选择状态
     */
    fun unSelected() {
        // Clears the flag on visible rows and inside collapsed subtrees.
        cancelSelectedCategory(list)
    }

    /**
     * 获取选中的分类
     */
    fun getSelected(): CategoryBean? {
        return findSelectedCategory(list)
    }

    /**
     * 更新数据
     */
    fun upDataList(data: List<CategoryBean>, isRefresh: Boolean = false) {
        // With isRefresh the list is replaced. Without it, the data is appended after the current
        // rows, including any expanded children.
        if (isRefresh) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 取消其他项选择状态
     */
    private fun cancelOtherSelected(list: List<CategoryBean?>, select: CategoryBean?) {
        // Only closed parents are descended into, because an open parent's children are already
        // entries of the visible list and are reached there.
        list.forEach {
            if (it !== select && it?.isSelected == true) {
                it.isSelected = false
            }
            if (it != null && !it.children.isNullOrEmpty() && !it.isOpen) {
                cancelOtherSelected(it.children, select)
            }
        }
    }

    /**
     * 取消所有项选择状态
     */
    private fun cancelSelectedCategory(list: List<CategoryBean?>) {
        list.forEach {
            if (it?.isSelected == true) {
                it.isSelected = false
                // A refresh is issued only when a flag is actually cleared, so a list with nothing
                // selected causes no refresh.
                notifyDataSetChanged()
            }
            if (it != null && !it.children.isNullOrEmpty() && !it.isOpen) {
                cancelSelectedCategory(it.children)
            }
        }
    }

    /**
     * 获取选中项
     */
    private fun findSelectedCategory(list: List<CategoryBean?>): CategoryBean? {
        // Each visible row is checked, then its collapsed subtree, before moving to the next row.
        // The first selected bean is returned, or null when nothing is selected or the list is
        // empty.
        list.forEach {
            if (it?.isSelected == true) {
                return it
            }
            if (it != null && !it.children.isNullOrEmpty() && !it.isOpen) {
                findSelectedCategory(it.children)?.let { selected -> return selected }
            }
        }
        return null
    }

}
