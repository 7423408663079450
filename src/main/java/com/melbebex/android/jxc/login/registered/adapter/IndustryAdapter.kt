/*
 * Shows IndustryInfo entries as single-choice rows in a RecyclerView and marks the row whose
 * industryCode equals selected_code. Rows are inflated from item_simple_select and bound by
 * position. Taps are reported through itemClick with the row's index and item. updateData swaps
 * the whole list in place and redraws every row.
 */
package com.melbebex.android.jxc.login.registered.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.industry.IndustryInfo
import com.melbebex.android.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_simple_select.view.*

class IndustryAdapter(
    val context: Context,
    val selected_code: String = "",
    private var list: MutableList<IndustryInfo> = arrayListOf(),
    private val itemClick: (index: Int, info: IndustryInfo) -> Unit
) : RecyclerView.Adapter<IndustryAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.run {
            tvOption.text = item.industryName
            // selected_code is fixed when the adapter is built, so the mark only moves if a new
            // adapter is made; INVISIBLE keeps the mark's space so rows keep the same layout.
            imgSelect.visibility =
                if (selected_code == item.industryCode) View.VISIBLE else View.INVISIBLE
            clickWithTrigger {
                // position is the index at bind time, and it is handed to itemClick together with
                // the item bound at that index.
                itemClick(position, item)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_simple_select, parent, false)
        return ViewHolder(itemView)
    }

    // Clears and refills the adapter's own list instead of replacing the reference, so a list
    // passed into the constructor changes too; notifyDataSetChanged then rebinds all rows.
    fun updateData(newData: List<IndustryInfo>) {
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
