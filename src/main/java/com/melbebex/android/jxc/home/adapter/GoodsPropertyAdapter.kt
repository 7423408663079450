/*
 * Lists property groups, and each group row hosts a 4-column grid of its values through
 * GoodsPropertyChildAdapter. The first row shows an add-group button and later rows show edit and
 * delete buttons. Each of these buttons reports to childClick with a ClickType and the row's
 * group. Selection is stored on each PropertyValue.isSelected: the child checkboxes write it, and
 * getSelectedPropertyValues reads it back across all groups. selectedValues is passed to every
 * child grid so it can pre-check matching values.
 */
package com.melbebex.android.jxc.home.adapter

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
import com.melbebex.android.jxc.bean.home.goods.PropertyDetail
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.jxc.library.view.GridItemDecoration

/**
 * description 商品属性适配器
 *
 * @property addProperty 添加回调
 */
class GoodsPropertyAdapter constructor(
    private val context: Context,
    private val showAddButton: Boolean,
    private val selectedValues: ArrayList<PropertyValue>?,
    private val addProperty: (PropertyDetail) -> Unit,
    private val childClick: (GoodsPropertyAdapter.ClickType, PropertyDetail?) -> Unit,
    private var childItemLongClick: (PropertyValue?, PropertyDetail, View) -> Unit,
    private var list: MutableList<PropertyDetail?> = mutableListOf()
) : RecyclerView.Adapter<GoodsPropertyAdapter.PropertyViewHolder>() {

    /**
     * Tells childClick which group-level button was pressed.
     */
    enum class ClickType {
        ADD, DELETE, EDIT
    }

    override fun getItemCount() = list.size

    /**
     * 设置数据
     * @param data 设置的数据
     * @param replace 是否替换
     *
     */
    fun setProperties(data: List<PropertyDetail>, replace: Boolean) {
        // With replace false the new groups are appended after the existing ones.
        if (replace) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Walks every group and collects each value whose isSelected is true, skipping null groups,
     * null value lists and null values. It returns a new list, empty when nothing is checked.
     */
    fun getSelectedPropertyValues(): ArrayList<PropertyValue> {
        val arrayList = ArrayList<PropertyValue>()
        list.forEach {
            it?.propertyValues?.forEach { propertyValue ->
                if (propertyValue?.isSelected == true) {
                    arrayList.add(propertyValue)
                }
            }
        }
        return arrayList
    }

    override fun onBindViewHolder(viewHolder: PropertyViewHolder, position: Int) {
        val propertyDetail = list[position]
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.tv_top_title).text = propertyDetail?.propValueGroupName

            val rvList = findViewById<RecyclerView>(R.id.rv_list)
            if (propertyDetail != null && propertyDetail.propertyValues != null) {
                // A new grid manager and a new child adapter are built on each bind, so a recycled
                // row shows the values of the group it is now bound to.
                rvList.layoutManager = GridLayoutManager(this@GoodsPropertyAdapter.context, 4)
                // Recycled rows keep their decorations, so adding one on every bind would stack
                // extra spacing.
                if (rvList.itemDecorationCount == 0) {
                    rvList.addItemDecoration(
                        GridItemDecoration.Builder(this@GoodsPropertyAdapter.context)
                            .setHorizontalSpan(R.dimen.dp5)
                            .setVerticalSpan(R.dimen.dp5)
                            .setColorResource(R.color.white)
                            .setShowLastLine(false)
                            .build()
                    )
                }
                rvList.adapter = GoodsPropertyChildAdapter(this@GoodsPropertyAdapter.context, showAddButton,
                    propertyDetail.propertyValues as MutableList<PropertyValue?>, selectedValues,
                    { addProperty(propertyDetail) },
                    { clickInfo: PropertyValue?, view: View ->
                        childItemLongClick(clickInfo, propertyDetail, view)
                    }
                )
            }

            // Only the first group gets the add-group button; every other group gets edit and
            // delete instead.
            if (position == 0) {
                findViewById<AppCompatImageButton>(R.id.add_group_ib).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_edit_container).visibility = View.GONE
            } else {
                findViewById<AppCompatImageButton>(R.id.add_group_ib).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_edit_container).visibility = View.VISIBLE
            }

            // Listeners are replaced on every bind so that each one refers to the group currently
            // shown in the row.
            findViewById<AppCompatImageButton>(R.id.add_group_ib).clickWithTrigger {
                childClick(ClickType.ADD, propertyDetail)
            }
            findViewById<AppCompatImageButton>(R.id.delete_ib).clickWithTrigger {
                childClick(ClickType.DELETE, propertyDetail)
            }
            findViewById<AppCompatImageButton>(R.id.edit_ib).clickWithTrigger {
                childClick(ClickType.EDIT, propertyDetail)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_goods_property_list, parent, false)
        return PropertyViewHolder(view)
    }

    class PropertyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
