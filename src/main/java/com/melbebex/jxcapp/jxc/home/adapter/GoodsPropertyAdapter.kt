/*
 * Binds a list of property groups, each showing its name and a four-column grid of its values
 * drawn by GoodsPropertyChildAdapter. Selection state is kept on the PropertyValue objects
 * themselves. The child checkboxes toggle it, and getSelectedValues later collects it across all
 * groups. The first row shows only the add-group button, and every other row shows only the delete
 * and edit controls. Each row wraps the parent's addProperty and childItemLongClick callbacks, so
 * events from the child grid carry that row's PropertyDetail.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyDetail
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyValue
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class GoodsPropertyAdapter(
    val context: Context,
    val editable: Boolean,
    val selectedValues: ArrayList<PropertyValue>?,
    private val addProperty: (detail: PropertyDetail?) -> Unit,
    private val childClick: (type: ClickType, detail: PropertyDetail?) -> Unit,
    private var childItemLongClick: (item: PropertyValue?, detail: PropertyDetail?, view: View) -> Unit,
    private var list: MutableList<PropertyDetail?> = mutableListOf()
) :
    RecyclerView.Adapter<GoodsPropertyAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val detail = list[position]
        viewHolder.itemView.findViewById<TextView>(R.id.group_name).text =
            detail?.propValueGroupName

        val flexRecycler =
            viewHolder.itemView.findViewById<RecyclerView>(R.id.flex_recycler)
        detail?.propertyValues?.let {
            flexRecycler.layoutManager = GridLayoutManager(context, 4)
            // Recycled item views keep their decorations, so this check stops another spacing
            // decoration from being stacked on each rebind.
            if (flexRecycler.itemDecorationCount == 0) {
                flexRecycler.addItemDecoration(
                    GridItemDecoration.Builder(context)
                        .setHorizontalSpan(R.dimen.dp5)
                        .setVerticalSpan(R.dimen.dp5)
                        .setColorResource(R.color.white)
                        .setShowLastLine(false)
                        .build()
                )
            }
            // A new child adapter is built on every bind. It reads the current isSelected flags
            // each time and tags its add and long-click events with this row's detail.
            val childAdapter =
                GoodsPropertyChildAdapter(context, editable, it as MutableList<PropertyValue?>, selectedValues, {
                    addProperty(detail)
                }, { item, view ->
                    childItemLongClick(item, detail, view)
                })
            flexRecycler.adapter = childAdapter
        }
        // Both branches set both views, because a recycled item view may still carry another row's
        // visibility.
        if (position == 0) {
            viewHolder.itemView.findViewById<AppCompatImageButton>(R.id.add_group_ib).visibility =
                View.VISIBLE
            viewHolder.itemView.findViewById<LinearLayout>(R.id.delete_edit_layout).visibility =
                View.GONE
        } else {
            viewHolder.itemView.findViewById<AppCompatImageButton>(R.id.add_group_ib).visibility =
                View.GONE
            viewHolder.itemView.findViewById<LinearLayout>(R.id.delete_edit_layout).visibility =
                View.VISIBLE
        }
        // Click handlers are attached again on every bind, so each one captures the detail of the
        // row bound now rather than an earlier one.
        viewHolder.itemView.findViewById<AppCompatImageButton>(R.id.add_group_ib)
            .clickWithTrigger {
                childClick(ClickType.ADD, detail)
            }
        viewHolder.itemView.findViewById<AppCompatImageButton>(R.id.delete_ib).clickWithTrigger() {
            childClick(ClickType.DELETE, detail)
        }
        viewHolder.itemView.findViewById<AppCompatImageButton>(R.id.edit_ib).clickWithTrigger() {
            childClick(ClickType.EDIT, detail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_goods_property_list, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Walks every group's values and keeps those whose isSelected is true, skipping null groups,
     * value lists and values. For example, groups [A selected, B] and [C selected] give [A, C].
     */
    fun getSelectedValues(): List<PropertyValue?> {
        val selectedValues = ArrayList<PropertyValue?>()
        list.forEach { it ->
            it?.propertyValues?.forEach {
                if (it?.isSelected == true) {
                    selectedValues.add(it)
                }
            }
        }
        return selectedValues
    }

    /**
     * With isRefresh false the data is appended without filtering duplicates, so 2 existing groups
     * plus 3 new ones give 5. The whole list is then redrawn.
     */
    fun updateData(data: List<PropertyDetail>, isRefresh: Boolean) {
        if (isRefresh) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    enum class ClickType {
        ADD,
        DELETE,
        EDIT
    }
}
