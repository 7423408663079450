/*
 * Shows a category tree as one flat RecyclerView list: each row is indented by its level, and a
 * row's children are spliced into the same list right below it when the row is opened. A tap on a
 * row with children expands or collapses it in place. A tap on a row without children toggles its
 * selection, clears the selection on other reachable nodes and passes the item to itemClick. The
 * open and selected flags live on the shared CategoryBean objects, so collapseChildren and
 * deselectRecursive walk the children trees, not just the visible rows.
 */
package com.melbebex.android.jxc.stock.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.clickWithTrigger

import org.jetbrains.anko.dip

import compat.ColorCompat

class CommonCategoryListAdapter(
    private val context: Context,
    private val items: MutableList<CategoryBean> = ArrayList(),
    private val itemClick: (CategoryBean) -> Unit
) : RecyclerView.Adapter<CommonCategoryListAdapter.CategoryViewHolder>() {
    /**
     * Counts the deeper rows that collapseChildren removes during one collapse. It is reset to
     * zero before each collapse and added to the direct child count to size the removal notice.
     */
    private var expandedCount = 0

    override fun getItemCount(): Int = items.size

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)
        )
    }

    /**
     * Returns the adapter's own list, not a copy, so a change made through it reaches the
     * RecyclerView only when a notify call follows.
     */
    fun getItems(): MutableList<CategoryBean> {
        return items
    }

    /**
     * Clears isSelected on every node except clicked. It recurses only into closed nodes, because
     * an open node's children were already inserted into the flat list and are visited there. This
     * also reaches selected descendants hidden under collapsed rows.
     */
    private fun deselectRecursive(list: List<CategoryBean>, clicked: CategoryBean?) {
        for (item in list) {
            if (item != clicked && item?.isSelected == true) {
                item.isSelected = false
            }
            if (!item?.children.isNullOrEmpty() && item?.isOpen == false) {
                deselectRecursive(item.children.orEmpty(), clicked)
            }
        }
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val item = items[position]

        viewHolder.itemView.findViewById<TextView>(R.id.tv_category_name).text =
            item?.categoryName ?: "全部"

        // Indents by 20 dp per level: level 2 gives 40 dp of left padding, and a null level counts
        // as 0.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.category_layout).setPadding(
            viewHolder.itemView.context.dip((item?.level ?: 0) * 20), 0, 0, 0
        )
        val canExpand = !item?.children.isNullOrEmpty()
        // INVISIBLE rather than GONE keeps the arrow's space, so the name does not shift left on
        // rows without children.
        if (canExpand) {
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_expand).visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_expand).visibility =
                View.INVISIBLE
        }

        if (item?.isOpen == true) {
            //展开
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_expand)
                .setImageResource(R.mipmap.triangle_black_down)
        } else {
            //未展开
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_expand)
                .setImageResource(R.mipmap.triangle_black_right)
        }

        if (item?.isSelected == true) {
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_category_name)
                .setTextColor(
                    ColorCompat.getColor(
                        viewHolder.itemView.context,
                        R.color.blue_font_448ABF
                    )
                )
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_category_name)
                .setTextColor(
                    ColorCompat.getColor(
                        viewHolder.itemView.context,
                        R.color.black_font_333333
                    )
                )
        }

        // The listener keeps the item captured at bind time but reads adapterPosition only when
        // clicked, because earlier expands or collapses may have moved the row.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger {
            if (item?.isOpen == false && !item.children.isNullOrEmpty()) {
                item.isOpen = true
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_expand)
                    .setImageResource(R.mipmap.triangle_black_down)
                // Children go directly below the row: a row at position 3 with 4 children fills
                // positions 4 to 7.
                val insertPosition = viewHolder.adapterPosition + 1
                items.addAll(insertPosition, item.children)
                notifyItemRangeInserted(insertPosition, item.children.size)
            } else if (item?.isOpen == true && !item.children.isNullOrEmpty()) {
                item.isOpen = false
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_expand)
                    .setImageResource(R.mipmap.triangle_black_right)
                val start = viewHolder.adapterPosition + 1

                expandedCount = 0 // 重置计数器

                // Closes every open descendant first, removing its rows and adding their count to
                // expandedCount, before the direct children are removed.
                collapseChildren(item.children)

                items.removeAll(item.children)
                // Reports a single block after the row. With 3 direct children, one of them open
                // with 2 children, expandedCount is 2 and 5 rows are reported removed from start.
                notifyItemRangeRemoved(start, item.children.size + expandedCount)
            } else {
                if (item != null) {
                    // Reached for rows whose children list is null or empty. Selection toggles, so
                    // a second tap deselects the row.
                    item.isSelected = !item.isSelected
                    deselectRecursive(items, item)

                    //延迟刷新数据
                    viewHolder.itemView.postDelayed(
                        {
                            // The full redraw runs 200 ms later and repaints every row whose flag
                            // deselectRecursive changed, so the clicked row's own tick is not
                            // redrawn until then.
                            notifyDataSetChanged()
                        },
                        200
                    )
                    // itemClick runs at once with the new isSelected value, before the delayed
                    // redraw.
                    itemClick.invoke(item)
                }

            }
        }

    }

    /**
     * Closes open descendants depth-first. removeAll matches rows by equality rather than by
     * position, and the !! expects every open child to have a non-null children list.
     */
    private fun collapseChildren(children: List<CategoryBean>) {
        children.forEach { child ->
            if (child?.isOpen == true) {
                child.isOpen = false
                items.removeAll(child.children!!)
                expandedCount += child.children.size
                collapseChildren(child.children)
            }
        }
    }

    /**
     * replace the entity of the data
     */
    fun replaceData(data: MutableList<CategoryBean>, isRefresh: Boolean) {
        // With isRefresh true the list is replaced. With false, data is appended after the current
        // rows, including any opened subtrees.
        if (isRefresh) {
            items.clear()
        }
        items.addAll(data)
        notifyDataSetChanged()
    }

}
