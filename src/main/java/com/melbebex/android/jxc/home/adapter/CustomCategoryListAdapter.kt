/*
 * Shows a category tree as a flat, indented list that expands and collapses in place. Expanding a
 * row inserts its children right after it in the shared list. Collapsing a row removes its direct
 * children, and a recursive pass also removes every open descendant, adding those rows to
 * openChildCount so a single range removal covers them all. Taps on leaf rows, delete and edit go
 * to the onClick callback with a CCClickType, and replaceData swaps in or appends a whole data
 * set.
 */
package com.melbebex.android.jxc.home.adapter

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
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.clickWithTrigger
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import res.ViewIds
import org.jetbrains.anko.dip

class CustomCategoryListAdapter(
    private val context: Context,
    val list: MutableList<CategoryBean?>,
    private val onClick: (CategoryBean?, CCClickType) -> Unit
) : RecyclerView.Adapter<CustomCategoryListAdapter.CategoryViewHolder>() {

    /**
     * Counts the rows the recursive collapse removes beyond the tapped row's direct children; it
     * is reset to zero before each collapse.
     */
    private var openChildCount = 0

    enum class CCClickType {
        ITEM, DELETE, EDIT
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val category = list[position]
        viewHolder.itemView.run {
            findViewById<TextView>(ViewIds.tvCategoryName).text = category?.goodsCategoryName
            findViewById<LinearLayout>(ViewIds.category_layout)
                .setPadding(context.dip((category?.level ?: 0) * 20), 0, 0, 0)
            if (category?.children.isNullOrEmpty()) {
                // INVISIBLE keeps the arrow's space, so leaf names line up with siblings that have
                // children.
                findViewById<RelativeLayout>(ViewIds.rlPicture).visibility = View.INVISIBLE
            } else {
                findViewById<RelativeLayout>(ViewIds.rlPicture).visibility = View.VISIBLE
            }
            if (category != null && category.isOpen) {
                findViewById<ImageView>(ViewIds.ivOpenTriangle).setImageResource(R.mipmap.triangle_black_down)
            } else {
                findViewById<ImageView>(ViewIds.ivOpenTriangle).setImageResource(R.mipmap.triangle_black_right)
            }
            if (category != null && category.isSelected) {
                findViewById<ImageView>(ViewIds.ivSelected).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tvCategoryName)
                    .setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                findViewById<ImageView>(ViewIds.ivSelected).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvCategoryName)
                    .setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }
            findViewById<LinearLayout>(ViewIds.category_layout).clickWithTrigger {
                val children = category?.children
                // A closed row with children expands, and its children are inserted at
                // adapterPosition + 1, directly below it.
                if (category != null && children != null && children.isNotEmpty() && !category.isOpen) {
                    category.isOpen = true
                    findViewById<ImageView>(ViewIds.ivOpenTriangle).setImageResource(R.mipmap.triangle_black_down)
                    list.addAll(viewHolder.adapterPosition + 1, children)
                    notifyItemRangeInserted(viewHolder.adapterPosition + 1, children.size)
                } else if (category != null && children != null && children.isNotEmpty() && category.isOpen) {
                    category.isOpen = false
                    findViewById<ImageView>(ViewIds.ivOpenTriangle).setImageResource(R.mipmap.triangle_black_right)
                    openChildCount = 0
                    // Open descendants must be removed and counted before the range is notified.
                    // For example, with 3 children where one is open with 2 of its own, the
                    // recursion removes 2 rows and the notified range covers 3 + 2 = 5.
                    collapseOpenedItems(children)
                    list.removeAll(children)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        children.size + openChildCount
                    )
                } else {
                    // Rows without children, or a null category, act as plain selections.
                    onClick.invoke(category, CCClickType.ITEM)
                }
            }
            findViewById<TextView>(ViewIds.delete_text).clickWithTrigger {
                // The row is not removed here; only the callback runs, and then the swipe menu
                // closes.
                onClick.invoke(category, CCClickType.DELETE)
                findViewById<SwipeMenuLayout>(ViewIds.swipeMenuLayout).quickClose()
            }
            findViewById<TextView>(ViewIds.edit_text).clickWithTrigger {
                val parentCategoriesFiltered =
                    list.filter { it?.id == category?.parentId }
                if (parentCategoriesFiltered.isNotEmpty()) {
                    category?.apply {
                        parentName = parentCategoriesFiltered[0]?.goodsCategoryName
                    }
                }
                onClick.invoke(category, CCClickType.EDIT)
                findViewById<SwipeMenuLayout>(ViewIds.swipeMenuLayout).quickClose()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_custom_category_list, parent, false)
        )
    }

    /**
     * 递归收起所有子节点
     */
    private fun collapseOpenedItems(cuCategories: List<CategoryBean?>) {
        // Each open node is closed, its children are removed and counted, and then its children
        // are processed the same way, so the whole open subtree is cleared depth first; an open
        // node with null children makes the !! throw.
        cuCategories.forEach {
            if (it != null && it.isOpen) {
                it.isOpen = false
                val children = it.children!!
                // 关闭此次子节点
                list.removeAll(children)
                // 关闭的子节点数量
                openChildCount += children.size

                collapseOpenedItems(children)
            }
        }
    }

    fun replaceData(data: List<CategoryBean?>, replace: Boolean) {
        // With replace set, the list is cleared first; otherwise data is appended, and either way
        // every row is rebound.
        if (replace) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
