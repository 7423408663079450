/*
 * Shows a category tree as a flat RecyclerView list in which only the rows held in categories are
 * visible, each one indented by its level. Tapping a row that has children expands it by inserting
 * those children right after it. Tapping it again collapses it by removing them, and
 * collapseChildren also removes every open descendant. Tapping a row without children toggles its
 * selection in place when selectable is true, or otherwise hands the bean to onItemClick. The
 * click handler and collapseChildren must keep the categories list, the beans' isOpen flags and
 * the expandedCount counter in step.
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
import app.resources.ids.ViewIds
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import org.jetbrains.anko.dip

/**
 * categories holds only the visible rows and is changed in place by expand and collapse;
 * selectable decides whether tapping a row without children toggles isSelected or calls
 * onItemClick.
 */
class CategoryListAdapter(
    private val context: Context,
    val categories: MutableList<CategoryBean> = mutableListOf(),
    private val selectable: Boolean = false,
    private val onItemClick: (CategoryBean?) -> Unit
) : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = categories.size

    /**
     * Counts the rows removed from nested open subtrees during a single collapse, so that the
     * removal notice covers them as well; it is reset to zero before each collapse.
     */
    private var expandedCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_category_list, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val bean = categories[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(ViewIds.cate_name).text = bean?.categoryName
        // Indentation is 20dp per level, so a bean with level 2 gets dip(40) of left padding and a
        // null level gets none.
        itemView.findViewById<LinearLayout>(ViewIds.category_layout).setPadding(
            itemView.context.dip(20 * (bean?.level ?: 0)),
            0,
            0,
            0
        )
        if (bean?.children?.isNotEmpty() == true) {
            itemView.findViewById<RelativeLayout>(ViewIds.image_layout).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the names of leaf rows line
            // up with the names of rows that have children.
            itemView.findViewById<RelativeLayout>(ViewIds.image_layout).visibility = View.INVISIBLE
        }
        if (bean?.isOpen == true) {
            itemView.findViewById<ImageView>(ViewIds.image_view)
                .setImageResource(R.mipmap.triangle_black_down)
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_view)
                .setImageResource(R.mipmap.triangle_black_right)
        }
        if (bean?.isSelected == true) {
            itemView.findViewById<ImageView>(ViewIds.selected_image).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.cate_name).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.blue_font_448ABF
                )
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.selected_image).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.cate_name).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black_font_333333
                )
            )
        }
        itemView.findViewById<LinearLayout>(ViewIds.category_layout).clickWithTrigger {
            if (!bean?.children.isNullOrEmpty() && bean?.isOpen == false) {
                // 展开
                bean.isOpen = true
                itemView.findViewById<ImageView>(ViewIds.image_view)
                    .setImageResource(R.mipmap.triangle_black_down)
                // adapterPosition is read at click time because the position passed to
                // onBindViewHolder goes stale once rows above this one are inserted or removed.
                categories.addAll(viewHolder.adapterPosition + 1, bean.children)
                notifyItemRangeInserted(
                    viewHolder.adapterPosition + 1,
                    bean.children.size
                )
            } else if (!bean?.children.isNullOrEmpty() && bean?.isOpen == true) {
                // 收起
                bean.isOpen = false
                itemView.findViewById<ImageView>(ViewIds.image_view)
                    .setImageResource(R.mipmap.triangle_black_right)
                // Example: a row with 3 children, one of them open with 2 children of its own, has
                // 2 rows removed inside collapseChildren and 3 here. The notified range is
                // therefore 5 rows starting just below the row, which is why collapseChildren must
                // run before the notice.
                expandedCount = 0
                bean.children?.let { it1 ->
                    collapseChildren(it1)
                    categories.removeAll(it1)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1, it1.size + expandedCount
                    )
                }
            } else {
                // A row with no children counts as a leaf here; with selectable set, a tap flips
                // isSelected and rebinds only that row.
                if (selectable) {
                    if (bean != null) {
                        bean.isSelected = !bean.isSelected
                        notifyItemChanged(viewHolder.adapterPosition)
                    }
                } else {
                    onItemClick(bean)
                }
            }
        }
    }

    /**
     * With clear false the data is appended after the current rows; in both cases the whole list
     * is rebound.
     */
    fun updateCategories(data: List<CategoryBean>, clear: Boolean = false) {
        if (clear) this.categories.clear()
        this.categories.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Walks the list depth first. For each open bean it marks the bean closed, removes its
     * children from categories, adds their count to expandedCount and recurses into them, so a
     * parent reopened later shows its children collapsed.
     */
    fun collapseChildren(list: MutableList<CategoryBean>) {
        list.forEach {
            if (it?.isOpen == true) {
                it.isOpen = false
                categories.removeAll(it.children!!)
                expandedCount += it.children.size
                collapseChildren(it.children)
            }
        }
    }

}
