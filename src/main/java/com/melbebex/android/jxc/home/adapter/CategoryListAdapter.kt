/*
 * Shows a category tree as one flat RecyclerView list, in which each row is indented 20 dp per
 * level; for example, level 2 gives dip(40) of left padding. Tapping a closed parent inserts its
 * children directly after it in list. Tapping an open parent removes its children and, through
 * collapseRecursive, every open descendant. Tapping a row without children either toggles its
 * selection or calls onItemClick, depending on selectable. list is mutated in place and shared
 * with callers; updateItems replaces or appends to it wholesale.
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
import org.jetbrains.anko.dip

/**
 *  公共分类选择列
 */

class CategoryListAdapter(
    private val context: Context,
    val list: MutableList<CategoryBean?> = mutableListOf(),
    private val selectable: Boolean = false,
    private val onItemClick: (CategoryBean) -> Unit
) : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)

        return CategoryViewHolder(
            itemView
        )
    }

    /**
     * Counts the grandchildren and deeper rows removed during a single collapse so the removal
     * range covers them. It is reset to 0 before each collapse.
     */
    private var expandedCount = 0

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        // Entries may be null. A null row gets no title, level-0 padding and a hidden arrow, and
        // it falls through to the leaf branch on tap.
        val item = list[position]
        with(viewHolder.itemView) {
            findViewById<TextView>(R.id.tv_title).text = item?.categoryName
            findViewById<LinearLayout>(R.id.category_layout).setPadding(
                context.dip(20 * (item?.level ?: 0)),
                0,
                0,
                0
            )

            //是否存子集
            val hasChild = !item?.children.isNullOrEmpty()
            if (hasChild) {
                findViewById<RelativeLayout>(R.id.rlRightViewIndex).visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so titles of leaf and parent
                // rows stay aligned.
                findViewById<RelativeLayout>(R.id.rlRightViewIndex).visibility = View.INVISIBLE
            }

            if (item?.isOpen == true) {
                findViewById<ImageView>(R.id.iv_category_right).setImageResource(R.mipmap.triangle_black_down)
            } else {
                findViewById<ImageView>(R.id.iv_category_right).setImageResource(R.mipmap.triangle_black_right)
            }

            //勾出选中状态
            if (item?.isSelected == true) {
                findViewById<ImageView>(R.id.iv_category_check).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.blue_font_448ABF
                    )
                )
            } else {
                findViewById<ImageView>(R.id.iv_category_check).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_font_333333
                    )
                )
            }

            //分类联动
            findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger {
                // Expanding inserts the children at adapterPosition + 1, so they appear directly
                // under their parent in tree order.
                if (item != null && !item.children.isNullOrEmpty() && !item.isOpen) {
                    item.isOpen = true
                    findViewById<ImageView>(R.id.iv_category_right).setImageResource(R.mipmap.triangle_black_down)
                    list.addAll(
                        viewHolder.adapterPosition + 1,
                        item?.children as MutableList<CategoryBean>
                    )
                    notifyItemRangeInserted(viewHolder.adapterPosition + 1, item?.children!!.size)
                } else if (item != null && !item.children.isNullOrEmpty() && item.isOpen) {
                    // Descendants must be collapsed before the direct children are removed, so
                    // that expandedCount is filled in first. For example, if a parent has 3
                    // children and one of them is open with 2 children of its own, the recursion
                    // removes 2 rows and removeAll removes 3, so 5 rows are reported removed
                    // starting at position + 1.
                    item.isOpen = false
                    findViewById<ImageView>(R.id.iv_category_right).setImageResource(R.mipmap.triangle_black_right)
                    expandedCount = 0
                    collapseRecursive(item?.children as List<CategoryBean>)
                    list.removeAll(item?.children as MutableList<CategoryBean>)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        item?.children!!.size + expandedCount
                    )

                } else {
                    // In selectable mode several rows can be selected at once, because no other
                    // row is cleared. Only this row is rebound to refresh its check mark and text
                    // colour.
                    if (selectable) {
                        item?.let {
                            it.isSelected = !it.isSelected
                            notifyItemChanged(viewHolder.adapterPosition)
                        }
                    } else {
                        onItemClick.invoke(item!!)
                    }
                }
            }
        }
    }

    private fun collapseRecursive(category: List<CategoryBean?>) {
        category.forEach {
            if (it?.isOpen == true) {
                it.isOpen = false
                // removeAll removes list entries equal to these children, wherever they sit in the
                // list. The method then recurses into them so open rows at any depth are closed
                // and counted.
                list.removeAll(it.children!!)
                expandedCount += it?.children?.size!!
                collapseRecursive(it?.children as List<CategoryBean>)
            }
        }
    }

    /**
     * Holds no cached views, so onBindViewHolder looks each view up by id on every bind.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * With isClear false the data is appended after existing rows. notifyDataSetChanged rebinds
     * every row either way.
     */
    fun updateItems(data: List<CategoryBean?>, isClear: Boolean = false) {
        if (isClear) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }
}
