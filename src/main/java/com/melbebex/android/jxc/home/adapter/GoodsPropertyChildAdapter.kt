/*
 * Shows the values of one property group as checkboxes, plus an optional trailing "add" tile when
 * showAddItem is true. Binding copies the selection state from any selectedValues entry with a
 * matching id onto the value itself. After that, checking a box writes isSelected straight back to
 * the value, which is what GoodsPropertyAdapter.getSelectedPropertyValues reads. Tapping the add
 * tile calls addProperty, and a long press on a value calls longClick unless the value is excluded
 * by its tenantId.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.common.clickWithTrigger

/**
 * description 商品属性子级适配器
 *
 * @property addProperty 回调
 */
class GoodsPropertyChildAdapter constructor(
    private val context: Context,
    private val showAddItem: Boolean,
    private var list: List<PropertyValue?>,
    private val selectedValues: ArrayList<PropertyValue>?,
    private val addProperty: () -> Unit,
    private val longClick: (PropertyValue?, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var viewTypeItem = 0

    private val viewTypeAdd = 1

    /**
     * With 3 values and showAddItem true the count is 4, and position 3 is the add tile.
     */
    override fun getItemCount(): Int {
        return if (showAddItem) {
            list.size + 1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Index list.size is reachable only when showAddItem adds the extra row.
        return if (position == list.size) {
            viewTypeAdd
        } else {
            this.viewTypeItem
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is CheckableViewHolder -> {
                val item = list[position]

                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_item).run {
                    setText(item?.propvName)
                    //判断是否存在
                    selectedValues?.forEach {
                        if (it.id == item?.id) {
                            if (item != null) {
                                item.isSelected = true
                            }
                            if (item != null) {
                                item.cancelSelected = it.cancelSelected
                            }
                        }
                    }
                    // The checkbox can be toggled only when cancelSelected is true; a null item
                    // stays disabled.
                    isEnabled = item?.cancelSelected == true
                    // The old listener is detached first, because otherwise setting isChecked on a
                    // recycled view would fire the listener and write the state into the value
                    // previously bound there.
                    setOnCheckedChangeListener(null)
                    isChecked = item?.isSelected ?: false
                    setOnCheckedChangeListener { _, isChecked ->
                        item?.isSelected = isChecked
                    }
                    setOnLongClickListener {
                        // Values whose tenantId equals "0" consume the long press without calling
                        // longClick; both branches return true, so the press counts as handled.
                        if (item?.tenantId == "0") {
                            true
                        } else {
                            longClick(item, viewHolder.itemView)
                            true
                        }
                    }
                }
            }
            else -> {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.add_prop_layout).clickWithTrigger { addProperty() }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than viewTypeItem inflates the add tile layout.
        return if (viewType == viewTypeItem) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_goods_property_child_list, parent, false)
            CheckableViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_goods_property_child_add, parent, false)
            AddViewHolder(view)
        }
    }

    class CheckableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
