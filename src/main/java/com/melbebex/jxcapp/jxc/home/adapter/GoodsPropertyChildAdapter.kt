/*
 * Renders one group's property values as checkboxes and, when editable, adds a trailing add cell.
 * Checking a box writes straight into its PropertyValue through CheckedChangeListener. Any value
 * whose id appears in selectedValues is marked selected at bind time and gets that entry's
 * cancelSelected. A long press reports the value and its item view unless tenantId is "0", and
 * tapping the add cell calls addProperty.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyValue
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class GoodsPropertyChildAdapter(
    val context: Context,
    private val editable: Boolean,
    var list: List<PropertyValue?>,
    private val selectedValues: ArrayList<PropertyValue>?,
    private val addProperty: () -> Unit,
    private val longClick: (item: PropertyValue?, view: View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val itemViewType = 0
    private val addViewType = 1
    /**
     * The extra slot at index list.size is the add cell, so 3 values give 4 items when editable
     * and 3 otherwise.
     */
    override fun getItemCount(): Int {
        return if (editable) list.size + 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        if (position == list.size) {
            return addViewType
        }
        return itemViewType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is ItemViewHolder -> {
                val item = list[position]
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.property_cb).text =
                    item?.propvName
                // Matching is by id. A match sets isSelected, but having no match never clears it,
                // so a flag set earlier stays set.
                selectedValues?.forEach {
                    if (it.id == item?.id) {
                        item?.isSelected = true
                        item?.cancelSelected = it.cancelSelected
                    }
                }
                // The box is enabled only when cancelSelected is true, so a null item or a null
                // flag leaves it disabled.
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.property_cb).isEnabled =
                    item?.cancelSelected ?: false
                // The old listener is removed before isChecked is set, so that this programmatic
                // change does not fire into a listener left from the item this recycled view
                // showed before.
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.property_cb)
                    .setOnCheckedChangeListener(null)
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.property_cb).isChecked =
                    item?.isSelected ?: false
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.property_cb)
                    .setOnCheckedChangeListener(CheckedChangeListener(item))
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.property_cb).setOnLongClickListener {
                    //系统预设的不能编辑
                    if (item?.tenantId != "0") {
                        longClick(item, viewHolder.itemView)
                    }
                    // Returning true consumes the long press whether or not the callback ran.
                    true
                }
            }
            else -> {
                //Add
                viewHolder.itemView.findViewById<LinearLayout>(R.id.add_prop_layout)
                    .clickWithTrigger {
                        addProperty()
                    }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            itemViewType -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_goods_property_child_list, parent, false)
                ItemViewHolder(view)
            }
            else -> {
                //Add
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_goods_property_child_add, parent, false)
                AddViewHolder(view)
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
