/*
 * Lists custom goods categories as a flat, indented RecyclerView tree. Tapping a parent row
 * inserts or removes its descendants right below it, and tapping a row with no children toggles
 * its selection and reports it through itemClick. Row names come from goodsCategoryName, and each
 * row's swipe menu is switched off. Expansion and selection state is kept on the CategoryBean
 * objects themselves, so the recursive helpers and the click handler all depend on the isOpen
 * flags matching what is actually in the flat list.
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
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import org.jetbrains.anko.dip

import compat.ColorCompat

class CommonCustomCategoryListAdapter(
    private val context: Context,
    private val items: MutableList<CategoryBean> = ArrayList(),
    private val itemClick: (CategoryBean) -> Unit
) : RecyclerView.Adapter<CommonCustomCategoryListAdapter.CustomCategoryViewHolder>() {
    /**
     * Collects the number of grandchild and deeper rows removed while one collapse runs. It is
     * only meaningful between its reset and the removal notice that reads it.
     */
    private var expandedCount = 0

    override fun getItemCount(): Int = items.size

    class CustomCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomCategoryViewHolder {
        return CustomCategoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_custom_category_list, parent, false)
        )
    }

    /**
     * Hands out the live backing list; edits made through it need a matching notify call before
     * the RecyclerView sees them.
     */
    fun getItems(): MutableList<CategoryBean> {
        return items
    }

    /**
     * Unselects all nodes other than clicked. It descends only into closed nodes, since an open
     * node's children already sit in the flat list and are reached by the outer loop.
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
    override fun onBindViewHolder(viewHolder: CustomCategoryViewHolder, position: Int) {
        val item = items[position]

        viewHolder.itemView.findViewById<TextView>(R.id.tv_category_name).text =
            item?.goodsCategoryName ?: "全部"

        // Left padding grows 20 dp per level, so a level 3 row starts 60 dp in; a missing level is
        // treated as 0.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.category_layout).setPadding(
            viewHolder.itemView.context.dip((item?.level ?: 0) * 20), 0, 0, 0
        )
        val canExpand = !item?.children.isNullOrEmpty()
        // The arrow container stays INVISIBLE, not GONE, for leaves, keeping its width so text
        // lines up with rows that have children.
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

        // adapterPosition is read when the click happens rather than when the row is bound,
        // because rows above may have been inserted or removed since.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger {
            if (item?.isOpen == false && !item.children.isNullOrEmpty()) {
                item.isOpen = true
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_expand)
                    .setImageResource(R.mipmap.triangle_black_down)
                // Children are placed right after the row: a row at position 0 with 2 children
                // puts them at 1 and 2.
                val insertPosition = viewHolder.adapterPosition + 1
                items.addAll(insertPosition, item.children)
                notifyItemRangeInserted(insertPosition, item.children.size)
            } else if (item?.isOpen == true && !item.children.isNullOrEmpty()) {
                //展开的
                item.isOpen = false
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_expand)
                    .setImageResource(R.mipmap.triangle_black_right)
                val start = viewHolder.adapterPosition + 1

                expandedCount = 0 // 重置计数器

                // Removes the rows of any opened descendants and counts them in expandedCount
                // before the direct children are taken out.
                collapseChildren(item.children)

                items.removeAll(item.children)
                // Treats the direct children plus counted descendants as one contiguous block: 2
                // children, one of them open with 4 children, gives 6 rows removed from start.
                notifyItemRangeRemoved(start, item.children.size + expandedCount)
            } else {
                if (item != null) {
                    // Only rows without a usable children list get here. The flag flips, so a
                    // second tap on the same row deselects it.
                    item.isSelected = !item.isSelected
                    deselectRecursive(items, item)
                    //延迟刷新数据
                    viewHolder.itemView.postDelayed(
                        {
                            // Redraws all rows after 200 ms, picking up both the toggled row and
                            // any rows deselectRecursive cleared.
                            notifyDataSetChanged()
                        },
                        200
                    )
                    // The callback fires immediately, with the item's selection already flipped.
                    itemClick.invoke(item)
                }


            }
        }
        // Swiping is turned off each time a row is bound, including recycled rows, so the swipe
        // menu in this layout does not open from these rows.
        viewHolder.itemView.findViewById<SwipeMenuLayout>(R.id.sml_custom_category).isSwipeEnable=false


    }

    /**
     * Recursively closes each open child and drops its children from the flat list. Rows are
     * matched by equality, and an open child must have a non-null children list because of the !!.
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
        // A refresh clears the list first; otherwise the new data is added after whatever rows are
        // showing, opened subtrees included.
        if (isRefresh) {
            items.clear()
        }
        items.addAll(data)
        notifyDataSetChanged()
    }

}
