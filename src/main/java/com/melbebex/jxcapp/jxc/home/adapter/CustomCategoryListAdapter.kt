/*
 * Shows an editable category tree as a flat RecyclerView list, with a swipe menu on each row and
 * each row indented by its level. Tapping a row that has children expands it by inserting them
 * after it. Tapping it again collapses it by removing them together with every open descendant.
 * Tapping any other row reports it to onClick. The swipe menu's delete and edit buttons report the
 * bean along with a CCClickType, and edit first fills in parentName from a visible row. The click
 * handler and collapseChildren share the categories list, the beans' isOpen flags and
 * expandedCount, and must change them together.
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
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import org.jetbrains.anko.dip

/**
 * categories holds only the visible rows and is changed in place by expand and collapse; onClick
 * receives the bean plus the control that was tapped.
 */
class CustomCategoryListAdapter(
    private val context: Context,
    val categories: MutableList<CategoryBean>,
    private val onClick: (CategoryBean?, CCClickType) -> Unit
) : RecyclerView.Adapter<CustomCategoryListAdapter.CustomCategoryViewHolder>() {

    class CustomCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = categories.size

    /**
     * Holds the number of rows removed from nested open subtrees during one collapse, so that
     * notifyItemRangeRemoved covers them; it is set to zero before each collapse.
     */
    private var expandedCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomCategoryViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_custom_category_list, parent, false)
        return CustomCategoryViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CustomCategoryViewHolder, position: Int) {
        val bean = categories[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(ViewIds.cate_name).text = bean?.goodsCategoryName
        // A bean with level 3 gets dip(60) of left padding, and one with a null level gets none.
        itemView.findViewById<LinearLayout>(ViewIds.category_layout).setPadding(
            itemView.context.dip(20 * (bean?.level ?: 0)),
            0,
            0,
            0
        )
        if (bean?.children?.isNotEmpty() == true) {
            itemView.findViewById<RelativeLayout>(ViewIds.image_layout).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the arrow's space, so leaf names stay aligned with the names of rows
            // that can expand.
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
                // The position is read when the click happens, because rows inserted or removed
                // above this one shift it after binding.
                categories.addAll(viewHolder.adapterPosition + 1, bean.children)
                notifyItemRangeInserted(
                    viewHolder.adapterPosition + 1,
                    bean.children.size
                )
            } else if (!bean?.children.isNullOrEmpty() && bean?.isOpen == true){
                // 收起
                bean.isOpen = false
                itemView.findViewById<ImageView>(ViewIds.image_view)
                    .setImageResource(R.mipmap.triangle_black_right)
                // Example: collapsing a row whose 2 children include one open child with 4
                // children of its own removes 4 rows in collapseChildren and 2 here, so the notice
                // covers 6 rows below the row.
                expandedCount = 0
                bean.children?.let { it1 ->
                    collapseChildren(it1)
                    categories.removeAll(it1)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1, it1.size + expandedCount
                    )
                }
            } else {
                // Rows without children never toggle selection in this adapter; every tap on them
                // goes to onClick as ITEM.
                onClick(bean, CCClickType.ITEM)
            }
        }
        // Delete only reports the bean with DELETE; nothing is removed from categories here.
        itemView.findViewById<TextView>(ViewIds.delete_text).clickWithTrigger {
            onClick(bean, CCClickType.DELETE)
            itemView.findViewById<SwipeMenuLayout>(ViewIds.swipe_layout).b()
        }
        itemView.findViewById<TextView>(ViewIds.edit_text).clickWithTrigger {
            // Searches only the rows currently in categories for one whose id equals
            // bean.parentId, and uses the first match. For example, a bean with parentId 7 and a
            // visible row with id 7 named Drinks gets parentName Drinks. If no row matches,
            // parentName keeps whatever value it already had.
            val list = mutableListOf<CategoryBean?>()
            val parentId = bean?.parentId
            categories.forEach {
                if (it?.id == parentId) {
                    list.add(it)
                }
            }
            if (!list.isNullOrEmpty()) {
                bean?.parentName = list[0]?.goodsCategoryName
            }
            onClick(bean, CCClickType.EDIT)
            itemView.findViewById<SwipeMenuLayout>(ViewIds.swipe_layout).b()
        }
    }

    /**
     * Tells onClick which control produced the tap: the body of a row without children, the delete
     * button or the edit button.
     */
    enum class CCClickType {
        ITEM,
        DELETE,
        EDIT
    }

    /**
     * With clear false the data is appended after the current rows; in both cases the whole list
     * is rebound.
     */
    fun updateCategories(data: List<CategoryBean>, clear: Boolean) {
        if (clear) this.categories.clear()
        this.categories.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Recurses depth first through open beans. It closes each one, removes its children from
     * categories and adds their count to expandedCount, so nested subtrees disappear together with
     * their ancestor and reopen collapsed.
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
