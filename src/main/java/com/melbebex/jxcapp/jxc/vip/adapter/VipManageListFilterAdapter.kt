/*
 * Shows filter labels as checkable rows, with at most one selected, and reports the selection
 * through selected. selectedPosition is the only state, and each bind sets the checked look from
 * it. Tapping an unchecked row selects it, while tapping the checked row clears the selection; all
 * rows are rebound either way. clearSelection resets the state without calling selected.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.click
import kotlinx.android.synthetic.main.item_vip_list_filter_list.view.*

/**
 *
 * Des:会员列表筛选列表
 */

class VipManageListFilterAdapter(
    private val context: Context,
    private var items: List<String>,
    private val selected: (Int) -> Unit = {}
) : RecyclerView.Adapter<VipManageListFilterAdapter.VipManageListFilterViewHolder>() {
    // -1 means nothing is selected, and it is also the value selected receives when a selection is
    // cleared.
    private var selectedPosition = -1

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VipManageListFilterViewHolder {
        return VipManageListFilterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_vip_list_filter_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VipManageListFilterViewHolder, position: Int) {
        holder.itemView.apply {
            filter_name.text = items[position]
            filter_name.isChecked = selectedPosition == position
            // The click handler is chosen from the checked state at bind time. Every tap calls
            // notifyDataSetChanged, so rows are rebound with handlers that match the new state.
            if (filter_name.isChecked) {
                filter_name.click {
                    selectedPosition = -1
                    notifyDataSetChanged()
                    selected(selectedPosition)

                }
            } else {
                filter_name.click {
                    // For example, with row 2 selected, tapping row 4 stores 4, the rebind
                    // unchecks row 2, and selected(4) is called.
                    selectedPosition = holder.adapterPosition
                    notifyDataSetChanged()
                    selected(selectedPosition)
                }
            }
        }
    }

    inner class VipManageListFilterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // This does not call selected, so the caller must reset its own filter state itself.
    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }
}
