/*
 * Shows groups of member property values, each under a header with its own four-column grid of
 * checkable values. Group 0 holds system defaults and any later group holds custom values. The
 * shared `selected` list of value strings links the two levels: the outer bind marks matching
 * items as checked, and the child check listener adds or removes strings. In single-select mode,
 * checking one value unchecks every other value in all groups, then asks the outer adapter to
 * redraw. The manage button hands group 1 to `manage` only when there are exactly two groups, and
 * the add tile calls `add`.
 */
package com.melbebex.android.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.jxc.library.view.GridItemDecoration
import kotlinx.android.synthetic.main.item_vip_property_grid.view.*
import kotlinx.android.synthetic.main.item_vip_select_property.view.*

/**
 * **Description:** 会员属性自定义选择
 *
 */
class VipPropertySelectAdapter(
    private val context: Context,
    private val singleSelect: Boolean? = false,
    private val showAddItem: Boolean? = false,
    private var list: MutableList<MutableList<PropValuesItem?>> = ArrayList(),
    private var selected: MutableList<String?>,
    private val manage: (List<PropValuesItem?>) -> Unit,
    private val add: () -> Unit = {}
) : RecyclerView.Adapter<VipPropertySelectAdapter.PropertyViewHolder>() {

    // Grid adapter for one group; `mode` receives the outer group position, and `notify` redraws
    // the outer adapter.
    inner class ChildPropertyAdapter(
        private val context: Context,
        private val mutableList: MutableList<PropValuesItem?>,
        private val mode: Int,
        private val notify: () -> Unit
    ) :
        RecyclerView.Adapter<ChildPropertyAdapter.ChildPropertyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildPropertyViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_vip_property_grid, parent, false)
            return ChildPropertyViewHolder(view)
        }

        override fun onBindViewHolder(holder: ChildPropertyViewHolder, position: Int) {
            // Positions past the end of the value list belong to the extra add tile counted by
            // getItemCount.
            if (position < mutableList.size) {
                val value = mutableList[position]
                holder.itemView.property_cb.text = value?.value
                holder.itemView.property_cb.isChecked = value?.isChecked ?: false
                // The listener writes the new state back into the item itself, so rebinding after
                // a redraw shows the same checked state.
                holder.itemView.property_cb.setOnCheckedChangeListener { _, isChecked ->
                    value?.isChecked = isChecked
                    // Unchecking removes one entry equal to this value's string from `selected`.
                    if (isChecked) {
                        // Single select walks every group: the checked item becomes the only entry
                        // in `selected`, and all other items are set unchecked.
                        if (singleSelect == true) {
                            //单选
                            list.forEach { values ->
                                for (v in values) {
                                    if (v == value) {
                                        selected.clear()
                                        selected.add(value?.value)
                                    } else {
                                        v?.isChecked = false
                                    }
                                }
                            }
                            // The unchecked flags only appear on screen after the outer redraw
                            // rebuilds every group's grid.
                            notify.invoke()
                        } else {
                            // In multi-select, a string already in `selected` is not added twice.
                            if (!selected.contains(value?.value)) {
                                selected.add(value?.value)
                            }
                        }

                    } else {
                        //从已选择中去除
                        selected.remove(value?.value)
                    }
                }
            } else {
                holder.itemView.property_cb.text = "+ 新增"
                // The tile at index equal to the list size gets accent-colored text and a
                // blue-stroked background.
                if (position == mutableList.size) {
                    holder.itemView.property_cb.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.colorAccent
                        )
                    )
                    holder.itemView.property_cb.setBackgroundResource(R.drawable.shape_white_rec_with_stroke_blue_radius_2)
                } else {
                    holder.itemView.property_cb.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.font_blue_to_black
                        )
                    )
                    holder.itemView.property_cb.setBackgroundResource(R.drawable.selector_vip_property_indicator)
                }
                // Tapping the tile forwards to the `add` callback given to the outer adapter.
                holder.itemView.property_cb.clickWithTrigger { add.invoke() }
            }
        }

        override fun getItemCount(): Int {
            // The add tile is counted only when showAddItem is true and this is group 1; for
            // example, 5 values there give 6 cells, and the last cell is the tile.
            return if (showAddItem == true && mode == 1) {
                mutableList.size + 1
            } else {
                mutableList.size
            }
        }

        inner class ChildPropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    inner class PropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_vip_select_property, parent, false)
        return PropertyViewHolder(view)
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {
        val values = list[position]
        // This pass only sets items to checked and never clears them, so an item stays checked
        // until its listener or the single-select loop unchecks it.
        selected.forEach { selectedValue ->
            values.forEach { property ->
                if (selectedValue == property?.value
                ) {
                    property?.isChecked = true
                }
            }
        }
        // Group 0 is labeled as system defaults, and it is the only group whose manage button is
        // hidden.
        holder.itemView.tvGroupHeader.text = if (position == 0) "系统默认值" else "自定义值"
        if (position != 0) {
            holder.itemView.manage_btn.visibility = View.VISIBLE
        } else {
            holder.itemView.manage_btn.visibility = View.GONE
        }
        holder.itemView.manage_btn.click {
            // The callback receives group 1 only when exactly two groups exist; otherwise the tap
            // does nothing.
            if (list.size == 2) {
                manage.invoke(list[1])
            }
        }
        holder.itemView.rvVipProperty.layoutManager = GridLayoutManager(holder.itemView.context, 4)
        // A new child adapter is built on every bind around the same group list object, so check
        // changes land in the items held by this adapter's `list`.
        holder.itemView.rvVipProperty.adapter =
            ChildPropertyAdapter(holder.itemView.context, values, position) {
                notifyDataSetChanged()
            }
        // Holders are reused, so this check keeps decorations from piling up on the grid with each
        // bind.
        if (holder.itemView.rvVipProperty.itemDecorationCount == 0) {
            holder.itemView.rvVipProperty.addItemDecoration(
                GridItemDecoration.Builder(holder.itemView.context)
                    .setHorizontalSpan(R.dimen.dp0)
                    .setVerticalSpan(R.dimen.dp5)
                    .setColorResource(R.color.white)
                    .setShowLastLine(false)
                    .build()
            )
        }
    }

    // The existing list is cleared and refilled rather than replaced, while `selected` is kept, so
    // previously chosen strings are checked again on the next bind.
    fun replaceGroups(data: List<MutableList<PropValuesItem?>>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }
}
