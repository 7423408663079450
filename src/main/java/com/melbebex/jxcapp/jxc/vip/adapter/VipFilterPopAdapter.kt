/*
 * Lists filter labels as rows, showing the row at selectedPosition in the accent colour and the
 * others in dark text. Tapping a label stores its adapter position and rebinds all rows so only
 * that one is highlighted. It then passes the new index to itemClick. The divider line is hidden
 * under the last row.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_vip_filter_list.view.*

class VipFilterPopAdapter(
    private val context: Context,
    private val items: List<String>,
    private var selectedPosition: Int,
    val itemClick : (Int) -> Unit
) : RecyclerView.Adapter<VipFilterPopAdapter.FilterViewHolder>() {

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FilterViewHolder {
        return FilterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_vip_filter_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val itemView = holder.itemView

        itemView.type_name_text.text = items[position]
        // selectedPosition is an index, not an item, so the highlight follows whatever label sits
        // at that position.
        if (position == selectedPosition) {
            itemView.type_name_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
        } else {
            itemView.type_name_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black_font_333333
                )
            )
        }

        itemView.type_name_text.clickWithTrigger {
            // Stored first so that both the rebind from notifyDataSetChanged and the value given
            // to itemClick see the tapped index.
            selectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            itemClick(selectedPosition)
        }

        // With three items, only position 2 hides its line. The else branch resets it because
        // recycled holders keep the previous row's visibility.
        if (position==items.size-1)
            itemView.line.visibility = View.GONE
        else
            itemView.line.visibility = View.VISIBLE
    }

}
