/*
 * Shows filter labels as checkable rows where at most one can be checked: tapping an unchecked row
 * checks it, and tapping the checked row unchecks it. The choice lives only in selectedPosition.
 * Every change redraws all rows and passes the new position to selected, or -1 when nothing is
 * checked. clearSelection resets the choice without calling selected.
 */
package com.melbebex.android.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click
import kotlinx.android.synthetic.main.item_vip_list_filter_list.view.*

class VipManageListFilterAdapter constructor(
    private val context: Context,
    private var list: List<String>,
    private val selected: (Int) -> Unit = {}
) :
    RecyclerView.Adapter<VipManageListFilterAdapter.FilterViewHolder>() {

    // -1 means nothing is checked; any other value is the position of the single checked row.
    private var selectedPosition: Int = -1

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.itemView.filter_name.text = list[position]
        holder.itemView.filter_name.isChecked = selectedPosition == position
        // The click action is chosen at bind time from the checked state, so a row's tap behavior
        // flips once notifyDataSetChanged rebinds it.
        if (holder.itemView.filter_name.isChecked) {
            holder.itemView.filter_name.click {
                selectedPosition = -1
                notifyDataSetChanged()
                selected.invoke(selectedPosition)
            }
        } else {
            holder.itemView.filter_name.click {
                // adapterPosition is read when the tap happens, so the stored value is the row's
                // current index.
                selectedPosition = holder.adapterPosition
                notifyDataSetChanged()
                selected.invoke(selectedPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_vip_list_filter_list, parent, false)
        return FilterViewHolder(itemView)
    }

    /**
     * 重置选中状态
     */
    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
