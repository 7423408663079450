/*
 * Shows each member attribute as a row with its name and its input values joined by spaces; when
 * an attribute has no values, the value field is emptied and shows a "not filled" hint. setItems
 * swaps in a new list and redraws every row, and getItems hands back the list currently shown.
 */
package com.melbebex.android.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import kotlinx.android.synthetic.main.item_vip_detail_list.view.*

/**
 * **Description:** 会员属性adapter
 *
 */
class VipPropListAdapter(
    private val context: Context,
    var list: List<VipPropListItem?> = ArrayList()
) : RecyclerView.Adapter<VipPropListAdapter.VipPropListViewHolder>() {

    inner class VipPropListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipPropListViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_vip_detail_list, parent, false)
        return VipPropListViewHolder(view)
    }

    override fun onBindViewHolder(holder: VipPropListViewHolder, position: Int) {
        holder.itemView.tvVipDetailListItemTitle.text = list[position]?.attributeName
        // Each input value is followed by two spaces, so inputs ["a", "b"] build "a  b  ", which
        // the trim below turns into "a  b".
        var str = ""
        list[position]?.inputList?.forEach {
            str = "$str$it  "
        }
        // A null or empty inputList, or one whose entries are all blank, leaves nothing after
        // trimming and falls to the hint branch.
        if (str.trim().isNotEmpty()) {
            holder.itemView.tvVipDetailListItemValue.text = str.trim()
        } else {
            holder.itemView.tvVipDetailListItemValue.text = ""
            holder.itemView.tvVipDetailListItemValue.hint = "未填写"
        }


    }

    fun setItems(data: List<VipPropListItem?>) {
        // Only the reference is stored, not a copy, so later changes to the caller's list show up
        // on the next redraw.
        this.list = data
        notifyDataSetChanged()
    }

    fun getItems(): List<VipPropListItem?> {
        return list
    }
}
