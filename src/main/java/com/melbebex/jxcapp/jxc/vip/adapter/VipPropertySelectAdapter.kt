/*
 * Shows groups of property values as a vertical list in which each row holds a four-column grid of
 * checkable cells, drawn by the nested ChildPropertyAdapter. When a row is bound, the outer
 * adapter marks as checked each value whose text appears in the shared selected list. It labels
 * row 0 as system defaults and every other row as custom values. Checking or unchecking a cell
 * updates both the item's isChecked flag and the selected list. In single-select mode it also
 * unchecks every other item in all groups and asks the outer adapter to rebind. When showAdd is
 * true, group 1 gets a trailing "+ 新增" cell that invokes add.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_vip_property_grid.view.*
import kotlinx.android.synthetic.main.item_vip_select_property.view.*

/**
 *  @name VipPropertySelectAdapter
 *  @description 会员属性选择Adapter
 */
class VipPropertySelectAdapter(
        private val context: Context,
        private val singleSelect: Boolean? = false,
        private val showAdd: Boolean? = false,
        private val list: MutableList<MutableList<PropValuesItem?>> = mutableListOf(),
        private val selected: MutableList<String?>,
        private val manage: (MutableList<PropValuesItem?>) -> Unit,
        private val add: () -> Unit = {}
) :
        RecyclerView.Adapter<VipPropertySelectAdapter.PropertyViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(viewHolder: PropertyViewHolder, position: Int) {
        val group = list[position]
        // This loop only ever sets flags to true, so a value that is no longer in selected keeps
        // whatever flag its item already had.
        selected.forEach { s ->
            group.forEach { g ->
                if (s == g?.value) {
                    g?.isChecked = true
                }
            }
        }
        // The label depends only on position: index 0 reads "系统默认值" and every other index reads
        // "自定义值".
        viewHolder.itemView.group_name_text.text = if (position == 0) {
            "系统默认值"
        } else {
            "自定义值"
        }
        if (position != 0) {
            viewHolder.itemView.manage_btn.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.manage_btn.visibility = View.GONE
        }
        viewHolder.itemView.manage_btn.click {
            // The button acts only when there are exactly two groups, and it then always passes
            // group 1, whichever row was tapped. With one or three groups the tap does nothing.
            if (list.size == 2) {
                // 编辑自定义值
                manage(list[1])
            }
        }

        // A new GridLayoutManager and a new ChildPropertyAdapter are built on every bind, so a
        // recycled row always shows its current group. The callback lets the child grid call
        // notifyDataSetChanged on this outer adapter.
        val layoutManager = GridLayoutManager(viewHolder.itemView.context, 4)
        viewHolder.itemView.child_property_recycler.layoutManager = layoutManager
        viewHolder.itemView.child_property_recycler.adapter = ChildPropertyAdapter(
                viewHolder.itemView.context,
                group,
                position
        ) { notifyDataSetChanged() }
        // The guard stops decorations from piling up when a recycled row is bound again, because
        // each addItemDecoration call appends another one.
        if (viewHolder.itemView.child_property_recycler.itemDecorationCount == 0) {
            val itemDecoration = GridItemDecoration.Builder(viewHolder.itemView.context)
                    .setHorizontalSpan(R.dimen.dp0)
                    .setVerticalSpan(R.dimen.dp5)
                    .setColorResource(R.color.white)
                    .setShowLastLine(false)
                    .build()
            viewHolder.itemView.child_property_recycler.addItemDecoration(itemDecoration)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        return PropertyViewHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_vip_select_property,
                        parent,
                        false
                )
        )
    }

    // Replaces the contents of the constructor's list in place, so the single-select loop in
    // ChildPropertyAdapter, which reads this same list, sees the new groups.
    fun updateGroups(data: MutableList<MutableList<PropValuesItem?>>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    inner class PropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ChildPropertyAdapter(
            private val context: Context,
            private val mutableList: MutableList<PropValuesItem?>,
            private val groupIndex: Int,
            private val notify: () -> Unit
    ) : RecyclerView.Adapter<ChildPropertyAdapter.ChildPropertyViewHolder>() {

        inner class ChildPropertyViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView)

        /**
         * With showAdd true, only group 1 gets one extra trailing cell for adding. For example,
         * three values give four cells, and the add cell sits at position 3.
         */
        override fun getItemCount(): Int =
                if (showAdd == true && groupIndex == 1) {
                    mutableList.size + 1
                } else {
                    mutableList.size
                }

        override fun onBindViewHolder(holder: ChildPropertyViewHolder, position: Int) {
            // Positions below the group size are real values, and any position past them is the
            // add cell.
            if (position < mutableList.size) {
                val item = mutableList[position]
                holder.itemView.property_cb.text = item?.value
                holder.itemView.property_cb.isChecked = item?.isChecked ?: false
                // The listener keeps the item's flag and the shared selected list in step whenever
                // the user toggles this cell.
                holder.itemView.property_cb.setOnCheckedChangeListener { _, isChecked ->
                    item?.isChecked = isChecked
                    if (isChecked) {
                        if (singleSelect == true) {
                            // For example, with selected ["A"], tapping "B" clears A's flag and
                            // leaves selected as ["B"]. The notify call then rebinds every row so
                            // the other grids redraw their cleared cells.
                            list.forEach { itemGroup ->
                                // 单选
                                itemGroup.forEach {
                                    if (it != item) {
                                        it?.isChecked = false
                                    } else {
                                        selected.clear()
                                        selected.add(item?.value)
                                    }
                                }
                            }
                            notify()
                        } else {
                            // In multi-select mode a value is added only once, and unchecking
                            // removes its first occurrence from selected.
                            if (!selected.contains(item?.value)) {
                                selected.add(item?.value)
                            }
                        }
                    } else {
                        selected.remove(item?.value)
                    }
                }
            } else {
                holder.itemView.property_cb.text = "+ 新增"
                // The add cell gets accent-coloured text and a white background with a blue
                // stroke, so it stands apart from the value cells.
                if (position == (mutableList.size)) {
                    holder.itemView.property_cb.setTextColor(
                            ContextCompat.getColor(
                                    holder.itemView.context, R.color.colorAccent
                            )
                    )
                    holder.itemView.property_cb.setBackgroundResource(R.drawable.shape_white_rec_with_stroke_blue_radius_2)
                } else {
                    holder.itemView.property_cb.setTextColor(
                            ContextCompat.getColor(
                                    holder.itemView.context, R.color.font_blue_to_black
                            )
                    )
                    holder.itemView.property_cb.setBackgroundResource(R.drawable.selector_vip_property_indicator)
                }
                // Tapping the add cell calls the add callback passed to the outer adapter and
                // leaves selected unchanged.
                holder.itemView.property_cb.clickWithTrigger {
                    add()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildPropertyViewHolder {
            return ChildPropertyViewHolder(
                    LayoutInflater.from(context).inflate(
                            R.layout.item_vip_property_grid,
                            parent,
                            false
                    )
            )
        }
    }
}
