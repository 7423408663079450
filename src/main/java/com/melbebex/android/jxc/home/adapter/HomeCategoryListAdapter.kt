/*
 * Shows a tree of CategoryBean items flattened into one RecyclerView. list holds the currently
 * visible rows in display order, and each bean's level sets its indent. Tapping a row with
 * children expands it by inserting those children right after it. Tapping it again collapses it by
 * removing its children and, via collapseChildren, any opened descendants. Tapping a row without
 * children toggles its isSelected flag and clears selection elsewhere. getSelected, resetSelection
 * and replaceData read, clear and load that state from outside.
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
import res.ViewIds
import org.jetbrains.anko.dip

/**
 * list is public and changed in place by expanding, collapsing and replaceData. Anyone holding the
 * same list sees those rows come and go.
 */
class HomeCategoryListAdapter(
    private val context: Context,
    val list: MutableList<CategoryBean> = mutableListOf()
) : RecyclerView.Adapter<HomeCategoryListAdapter.CategoryViewHolder>() {


    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Number of deeper descendant rows removed while collapsing an item
    private var hiddenCount = 0

    override fun getItemCount() = list.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)
    )

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val category = list[position]
        with(viewHolder.itemView) {
            findViewById<TextView>(ViewIds.category_name).text = category?.categoryName
            findViewById<LinearLayout>(ViewIds.category_layout).apply {
                // The indent grows 20 dp per level; for example, a bean at level 2 gets 40 dp of
                // left padding.
                setPadding(
                    context.dip(if (category != null) category.level * 20 else 0),
                    0,
                    0,
                    0
                )
            }
            // The arrow area is shown only for non-empty children. INVISIBLE keeps its space for
            // the other rows.
            if (category?.children?.isNotEmpty() == true) {
                findViewById<RelativeLayout>(ViewIds.arrow_layout).apply {
                    visibility = View.VISIBLE
                }
            } else {
                findViewById<RelativeLayout>(ViewIds.arrow_layout).apply {
                    visibility = View.INVISIBLE
                }
            }
            if (category?.isOpen == true) {
                findViewById<ImageView>(ViewIds.arrow_icon).setImageResource(R.mipmap.triangle_black_down)
            } else {
                findViewById<ImageView>(ViewIds.arrow_icon).setImageResource(R.mipmap.triangle_black_right)
            }
            // Both branches set the icon and the colour, so a recycled row never keeps a previous
            // row's selected look.
            if (category?.isSelected == true) {
                findViewById<ImageView>(ViewIds.selected_icon).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.category_name).setTextColor(ContextCompat.getColor(this.context, R.color.blue_font_448ABF))
            } else {
                findViewById<ImageView>(ViewIds.selected_icon).visibility = View.GONE
                findViewById<TextView>(ViewIds.category_name).setTextColor(ContextCompat.getColor(this.context, R.color.black_font_333333))
            }
            // Three cases on click: expand a closed parent, collapse an open parent, or toggle
            // selection on a row without children.
            findViewById<LinearLayout>(ViewIds.category_layout).clickWithTrigger {
                if (category?.children?.isNotEmpty() == true
                    && category.isOpen != true
                ) {
                    category.isOpen = true
                    findViewById<ImageView>(ViewIds.arrow_icon).setImageResource(R.mipmap.triangle_black_down)
                    // adapterPosition is read at click time, not the bound position, because
                    // earlier inserts and removals shift rows. For example, a row at 2 with 3
                    // children inserts them at 3..5 and notifies range (3, 3).
                    list.addAll(viewHolder.adapterPosition + 1, category.children)
                    notifyItemRangeInserted(viewHolder.adapterPosition + 1, category.children.size)
                } else if (category?.children?.isNotEmpty() == true
                    && category.isOpen == true
                ) {
                    category.isOpen = false
                    findViewById<ImageView>(ViewIds.arrow_icon).setImageResource(R.mipmap.triangle_black_right)
                    // Example: a row at 2 has 3 children, and one of them is open with 2 children.
                    // collapseChildren removes those 2 and sets hiddenCount to 2. removeAll then
                    // drops the 3, and the notify removes 5 rows from position 3. This relies on
                    // expanded rows sitting directly after their parent.
                    hiddenCount = 0
                    collapseChildren(category.children)
                    list.removeAll(category.children)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        category.children.size + hiddenCount
                    )
                } else {
                    // After toggling, the full refresh is posted to this view with a 200 ms delay
                    // instead of running inside the click handler.
                    category?.apply {
                        isSelected = !isSelected
                        clearOtherSelections(list, this)
                        postDelayed({ notifyDataSetChanged() }, 200)
                    }

                }
            }
        }
    }

    /**
     * Works depth-first. It closes each open descendant, removes that descendant's children from
     * list, adds their count to hiddenCount, and recurses into them. Closed children are skipped
     * because their children are not in list.
     */
    private fun collapseChildren(children: List<CategoryBean?>) {
        children.forEach {
            if (it?.isOpen == true) {
                it.isOpen = false
                list.removeAll(it.children!!)
                hiddenCount += it.children.size
                collapseChildren(it.children)
            }
        }
    }


    /*递归找出第一个选中的项并获取*/
    private fun findSelected(children: List<CategoryBean?>): CategoryBean? {
        // Depth-first walk in list order that returns the first selected bean. It descends only
        // into closed parents, because an open parent's children are already rows in list and are
        // visited there.
        children.forEach {
            if (it?.isSelected == true) {
                return it
            } else {
                it?.children?.let { subChildren ->
                    if (subChildren.isNotEmpty() && it.isOpen != true) {
                        findSelected(it.children)?.let { selected -> return selected }
                    }
                }
            }
        }
        // Reached when nothing is selected, including when list is empty.
        return null
    }

    /*递归清除所有选中项*/
    private fun clearSelectionRecursive(children: List<CategoryBean?>) {
        // Uses the same traversal rule as findSelected. A full refresh is requested once per
        // cleared item, and none if nothing was selected.
        children.forEach {
            if (it?.isSelected == true) {
                it.isSelected = false
                notifyDataSetChanged()
            }
            it?.children?.let { subChildren ->
                if (subChildren.isNotEmpty() && it.isOpen != true) {
                    clearSelectionRecursive(it.children)
                }
            }
        }

    }

    /*清除除单前选中项外所有选中项*/
    private fun clearOtherSelections(children: List<CategoryBean?>, bean: CategoryBean?) {
        // Uses the same traversal rule. Any selected bean for which != bean holds is cleared, so
        // the comparison depends on CategoryBean equality.
        children.forEach {
            if (it != bean) {
                if (it?.isSelected == true) {
                    it.isSelected = false
                }
            }
            it?.children?.let { subChildren ->
                if (subChildren.isNotEmpty() && it.isOpen != true) {
                    clearOtherSelections(it.children, bean)
                }
            }

        }

    }

    /**
     * Searches the visible rows plus the children of closed parents.
     */
    fun getSelected(): CategoryBean? {
        return findSelected(list)
    }

    /**
     * Clears every reachable selection; the view refreshes only if something was selected.
     */
    fun resetSelection() {
        clearSelectionRecursive(list)
    }

    /* 替换数据,是否清空：clear=true  清空列表 false 不清空列表*/
    fun replaceData(data: List<CategoryBean>, clear: Boolean = false) {
        // With clear false, data is appended: 3 rows plus 5 new items give 8. With clear true,
        // only the 5 remain.
        if (clear) {
            list.clear()
        }
        this.list.addAll(data)
        notifyDataSetChanged()
    }
}
