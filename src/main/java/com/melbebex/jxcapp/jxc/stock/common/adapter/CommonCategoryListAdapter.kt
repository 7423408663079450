/*
 * Shows a category tree as one flat list, where opening a parent inserts its children right below
 * it and closing removes them along with any open descendants. The same mutable list backs the
 * adapter, getCategories and updateData, so outside changes affect the rows directly. Each row is
 * indented by its level, and rows with children show an arrow that follows isOpen. Tapping a row
 * without children toggles its selection, clears every other selection, redraws after a short
 * delay and passes the bean to itemClick.
 */
package com.melbebex.jxcapp.jxc.stock.common.adapter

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
import l.b.a.DensityUtil

class CommonCategoryListAdapter(
    private val context: Context,
    private val list: MutableList<CategoryBean?> = mutableListOf(),
    private val itemClick: (CategoryBean) -> Unit
) : RecyclerView.Adapter<CommonCategoryListAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    // Number of nested rows removed while collapsing open sub-categories
    private var expandedCount = 0

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)
        return CategoryViewHolder(itemView)
    }

    fun getCategories() = list

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val bean = list[position]
        viewHolder.itemView.run {
            // A null bean shows "全部" with no indent, no arrow and no selection mark.
            cate_name.text = bean?.categoryName ?: "全部"
            category_layout.setPadding(
                DensityUtil.dp2px(
                    context,
                    bean?.level?.times(20) ?: 0
                ), 0, 0, 0
            )
            if (!bean?.children.isNullOrEmpty()) {
                image_layout.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so names at the same level
                // line up.
                image_layout.visibility = View.INVISIBLE
            }
            if (bean?.isOpen == true) {
                image_view.setImageResource(R.mipmap.triangle_black_down)
            } else {
                image_view.setImageResource(R.mipmap.triangle_black_right)
            }
            if (bean?.isSelected == true) {
                selected_image.visibility = View.VISIBLE
                cate_name.setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                selected_image.visibility = View.GONE
                cate_name.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }
            category_layout.clickWithTrigger {
                // There are three cases: a closed parent expands, an open parent collapses, and
                // any other non-null row toggles its selection.
                if (bean?.children?.isNotEmpty() == true && bean.isOpen.not()) {
                    bean.isOpen = true
                    image_view.setImageResource(R.mipmap.triangle_black_down)
                    val children = bean.children ?: return@clickWithTrigger
                    // adapterPosition is read at click time because the bound position can be
                    // stale after earlier inserts or removals above this row.
                    list.addAll(viewHolder.adapterPosition + 1, children)
                    notifyItemRangeInserted(
                        viewHolder.adapterPosition + 1,
                        children.size
                    )
                } else if (bean?.children?.isNotEmpty() == true && bean.isOpen) {
                    bean.isOpen = false
                    image_view.setImageResource(R.mipmap.triangle_black_right)
                    // This is reset before each collapse, so it counts only the rows removed by
                    // this one.
                    expandedCount = 0
                    val children = bean.children ?: return@clickWithTrigger
                    // Open descendants are removed first, and their sizes are added to
                    // expandedCount. For example, 3 children, one of them open with 2
                    // grandchildren, remove 2 rows and then 3, and the adapter is notified of 5
                    // rows starting below the parent.
                    collapseChildren(children)
                    list.removeAll(children)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        children.size + expandedCount
                    )
                } else if (bean != null) {
                    // Tapping an already selected row deselects it.
                    bean.isSelected = bean.isSelected.not()
                    clearSelectionExcept(list, bean)
                    postDelayed({
                        // The whole list is redrawn so the cleared rows elsewhere also lose their
                        // highlight; the 200 ms delay uses View.postDelayed.
                        notifyDataSetChanged()
                    }, 200)
                    // This is called on both select and deselect, so the receiver must check
                    // isSelected.
                    itemClick.invoke(bean)
                }
            }
        }
    }

    /**
     * If clear is true the contents are replaced; if false the new data is appended.
     */
    fun updateData(data: MutableList<CategoryBean?>, clear: Boolean) {
        if (clear) list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    private fun collapseChildren(children: MutableList<CategoryBean?>) {
        for (child in children) {
            if (child?.isOpen == true) {
                child.isOpen = false
                // This relies on every open bean having a non-null children list.
                child.children!!.run {
                    this@CommonCategoryListAdapter.list.removeAll(this)
                    expandedCount += this.size
                    collapseChildren(this)
                }

            }
        }
    }

    private fun clearSelectionExcept(
        categories: MutableList<CategoryBean?>,
        currentCategory: CategoryBean
    ) {
        for (category in categories) {
            if (category !== currentCategory && category?.isSelected == true) {
                category.isSelected = false
            }
            // Only closed subtrees are searched, because an open node's children already sit in
            // the flat list and are visited there.
            if (category?.children?.isNotEmpty() == true && category.isOpen.not()) {
                clearSelectionExcept(category.children!!, currentCategory)
            }
        }
    }
}
