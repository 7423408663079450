/*
 * Shows a category tree as a flat RecyclerView list. Expanding a row splices its direct children
 * into the shared categories list right after it. Collapsing removes those children along with the
 * rows of every open descendant. Rows are indented by level, arrows show the open state and a tick
 * marks selection. Tapping a row's name passes its category to onItemClick, except for level-1
 * rows.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_category_list.view.*
import org.jetbrains.anko.dip

class SelectParentCategoryAdapter(
    private val context: Context,
    private val categories: MutableList<CategoryBean?>,
    private val onItemClick: (categoryBean: CategoryBean?) -> Unit
) : RecyclerView.Adapter<SelectParentCategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Returns the live backing list, so it includes whichever child rows are expanded at the
     * moment.
     */
    fun getCategories(): List<CategoryBean?> {
        return categories
    }

    /**
     * Counts the extra rows that collapseOpenItems removes during one collapse. It is reset to
     * zero before each collapse and added to the direct-child count to size the removed range.
     */
    private var expandedCount = 0

    /**
     * 更新数据
     *
     * @param categoryBeans 数据集合
     * @param isPullRefresh 下拉刷新
     */
    fun updateData(categoryBeans: List<CategoryBean>, isPullRefresh: Boolean) {
        // A pull refresh replaces the list; otherwise the new categories are appended to it.
        if (isPullRefresh) categories.clear()
        categories.addAll(categoryBeans)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_category_list, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.itemView.apply {
            // The left padding is level × 20 dp, so a level-2 row sits 40 dp in, and a null
            // category or level gets 0.
            cate_name.text = category?.goodsCategoryName
            // 设置缩进
            category_layout.setPadding(context.dip((category?.level ?: 0) * 20), 0, 0, 0)
            // 有子类
            if (category?.children != null && category.children!!.isNotEmpty()) {
                image_layout.visibility = View.VISIBLE
            } else {
                image_layout.visibility = View.INVISIBLE
            }
            // 打开状态箭头向下
            if (category?.isOpen == true) {
                // The arrow follows isOpen stored on the bean, so a recycled view shows the right
                // state.
                image_view.setImageResource(R.mipmap.triangle_black_down)
            } else {
                image_view.setImageResource(R.mipmap.triangle_black_right)
            }
            // 设置选择状态
            if (category?.isSelected == true) {
                selected_image.visibility = View.VISIBLE
                cate_name.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        R.color.blue_font_448ABF
                    )
                )
            } else {
                selected_image.visibility = View.GONE
                cate_name.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        R.color.black_font_333333
                    )
                )
            }
            // 点击箭头
            image_layout.clickWithTrigger {
                // 打开
                if (category?.children != null && category.children!!.isNotEmpty() && !category.isOpen) {
                    // Expanding inserts only the direct children, starting at the row right below
                    // this one, and announces exactly that range.
                    category.isOpen = true
                    image_view.setImageResource(R.mipmap.triangle_black_down)
                    val childList = category.children
                    categories.addAll(holder.adapterPosition + 1, childList!!)
                    notifyItemRangeInserted(holder.adapterPosition + 1, childList.size)
                } else if (category?.children != null && category.children!!.isNotEmpty() && category.isOpen) {
                    // Collapsing first recurses through the open descendants, counting their rows
                    // in expandedCount, and then removes the direct children. For example, 3
                    // children, one of them open with 2 children, give a removed range of 3 + 2 =
                    // 5 rows after this one.
                    category.isOpen = false
                    image_view.setImageResource(R.mipmap.triangle_black_right)
                    expandedCount = 0
                    val beVisibleList = category.children
                    collapseOpenItems(beVisibleList!!)
                    categories.removeAll(beVisibleList)
                    notifyItemRangeRemoved(
                        holder.adapterPosition + 1,
                        beVisibleList.size + expandedCount
                    )
                }
            }
            // 点击文字
            category_layout.clickWithTrigger {
                // Level-1 rows cannot be picked and show a toast instead. Any other level,
                // including a null category, reaches onItemClick.
                if (category?.level == 1) {
                    Toast.makeText(
                        this.context,
                        "最多只能添加两级目录，请选择上级目录或者顶级目录",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    onItemClick.invoke(category)
                }
            }
        }
    }

    /**
     * 合并关闭展开的条目
     *
     * @param currentList list
     */
    private fun collapseOpenItems(currentList: List<CategoryBean?>) {
        // Works depth first. Each open item is marked closed, its children are removed from
        // categories and counted, then the same is done for those children, so open rows at any
        // depth disappear. Re-expanding later shows them closed.
        currentList.forEach {
            if (it != null && it.isOpen) {
                it.isOpen = false
                val removeList = it.children
                categories.removeAll(removeList!!)
                expandedCount += removeList.size
                collapseOpenItems(removeList)
            }
        }
    }
}
