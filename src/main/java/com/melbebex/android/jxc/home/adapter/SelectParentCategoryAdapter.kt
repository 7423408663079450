/*
 * Shows a category tree for picking a parent category, flattened into the one categories list that
 * RecyclerView displays. Tapping an arrow opens a category by inserting its children right after
 * it. Tapping an open arrow closes it by removing its children and, through collapseChildren,
 * every open descendant below them. expandedItemCount carries the number of those deeper rows from
 * collapseChildren to the removal notice, so the removed range covers them all. Picking a row
 * reports it through onItemClick, except for level 1 rows.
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
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.clickWithTrigger
import org.jetbrains.anko.dip

class SelectParentCategoryAdapter(
    private val context: Context,
    val categories: MutableList<CategoryBean?>,
    private val onItemClick: (CategoryBean?) -> Unit
) : RecyclerView.Adapter<SelectParentCategoryAdapter.CategoryViewHolder>() {
    /**
     * Counts the rows removed below the direct children during one collapse; it is reset to 0
     * before each collapse.
     */
    private var expandedItemCount = 0


    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val categoryBean = categories[position]
        with(viewHolder.itemView) {
            findViewById<TextView>(R.id.tv_category_name).text = categoryBean?.goodsCategoryName
            //按层级设置padding
            findViewById<LinearLayout>(R.id.category_layout).setPadding(context.dip((categoryBean?.level ?: 0) * 20), 0, 0, 0)
            //可以展开的分类显示arrow
            val isOpenable = categoryBean?.children?.isEmpty() == false
            // INVISIBLE rather than GONE keeps the arrow's space, so names of rows without
            // children line up with the others.
            if (isOpenable) {
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.INVISIBLE
            }
            //更新展开收起状态
            if (categoryBean?.isOpen == true) {
                findViewById<ImageView>(R.id.arrow_image).setImageResource(R.mipmap.triangle_black_down)
            } else {
                findViewById<ImageView>(R.id.arrow_image).setImageResource(R.mipmap.triangle_black_right)
            }
            //选中之后的状态
            if (categoryBean?.isSelected == true) {
                findViewById<ImageView>(R.id.select_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_category_name).setTextColor(
                    ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                findViewById<ImageView>(R.id.select_image).visibility = View.GONE
                findViewById<TextView>(R.id.tv_category_name).setTextColor(
                        ContextCompat.getColor(
                    context,
                    R.color.black_font_333333
                ))
            }
            findViewById<RelativeLayout>(R.id.image_layout).clickWithTrigger {
                //可以展开并且没有被打开的状态
                if (categoryBean != null && categoryBean.children?.isEmpty() == false && categoryBean.isOpen == false) {
                    categoryBean.isOpen = true//更新展开合并状态
                    findViewById<ImageView>(R.id.arrow_image).setImageResource(R.mipmap.triangle_black_down)//更改箭头图标
                    // Uses the holder's current adapter position because rows above it may have
                    // been inserted or removed since the bind. For example, a parent at 2 with 3
                    // children adds rows 3 to 5.
                    categories.addAll(viewHolder.adapterPosition + 1, categoryBean.children!!)//添加展开数据
                    notifyItemRangeInserted(viewHolder.adapterPosition + 1, categoryBean.children.size)//刷新
                } else if (categoryBean != null && categoryBean.children?.isEmpty() == false && categoryBean.isOpen) {
                    categoryBean.isOpen = false
                    findViewById<ImageView>(R.id.arrow_image).setImageResource(R.mipmap.triangle_black_right)
                    expandedItemCount = 0
                    // Must run before the notice so expandedItemCount includes the rows of open
                    // grandchildren. For example, 3 children where one is open with 2 children
                    // give a range of 5 starting after the parent.
                    collapseChildren(categoryBean.children!!)
                    categories.removeAll(categoryBean.children)
                    notifyItemRangeRemoved(
                        viewHolder.adapterPosition + 1,
                        categoryBean.children.size + expandedItemCount
                    )
                }
            }
            findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger {
                // Level 1 rows cannot be picked and show a toast instead. Any other level,
                // including a null level or a null item, goes to onItemClick.
                if (categoryBean?.level == 1) {
                    Toast.makeText(context,"最多只能添加两级目录，请选择上级目录或者顶级目录",Toast.LENGTH_SHORT).show()
                }else{
                    onItemClick.invoke(categoryBean)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_category_list, parent, false)
        )
    }


    /**
     * 收缩子分类
     * @param children
     */
    private fun collapseChildren(children: List<CategoryBean?>) {
        for (c in children) {
            // Closes only children that are open, depth first, and clears their isOpen flag so
            // that opening them again later inserts a fresh copy of their children.
            if (c != null && c.isOpen) {
                c.isOpen = false
                categories.removeAll(c.children!!)
                // Adds this child's own children to the count before going deeper, so counts from
                // every nested level add up.
                expandedItemCount += c.children.size
                collapseChildren(c.children)
            }
        }
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * With clear true the tree rows are replaced, and with false they are appended; each row's
     * isOpen flag is left as it was given.
     */
    fun updateData(data: List<CategoryBean?>, clear: Boolean) {
        if (clear) categories.clear()
        categories.addAll(data)
        notifyDataSetChanged()
    }
}
