/*
 * Shows print templates as a RecyclerView list: replaceData fills the adapter's list,
 * onCreateViewHolder inflates one row layout per holder, and onBindViewHolder writes a template
 * name and paper size into that row. A tap on a row goes back to the caller through itemClick as
 * the bound position. The list is the one given to the constructor, and it is changed in place.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.common.clickWithTrigger

/**
 * itemClick receives the adapter position of the tapped row. replaceData fills the list object
 * passed in here, so a caller holding that same list sees the new contents.
 */
class PrintModelListAdapter(val context: Context, var list: MutableList<PrintTemplateListItem> = mutableListOf(), var itemClick: (Int) -> Unit) :
    RecyclerView.Adapter<PrintModelListAdapter.PrintModelViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PrintModelViewHolder, position: Int) {
        val item = list[position]
        // The lambda captures position as it was at bind time, so itemClick receives that bound
        // index.
        viewHolder.itemView.clickWithTrigger {
            itemClick.invoke(position)
        }
        // printType: 1 goods label, 2 sales order, 3 sales return, 4 purchase order, 5 purchase return, 6 sale exchange
        when (item?.printType) {
            1 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.name_text).text =
                    viewHolder.itemView.context.getString(R.string.goods_label)
                // Only type 1 shows both sizes; for example, labelWide 40 and labelHigh 30 give
                // 宽40mm*高30mm.
                viewHolder.itemView.findViewById<TextView>(R.id.size_text).text =
                    "宽${item.labelWide}mm*高${item.labelHigh}mm"
            }
            2 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.name_text).text =
                    viewHolder.itemView.context.getString(R.string.sales_order)
                // Types 2 to 6 show only the width; for example, labelWide 80 gives 80mm.
                viewHolder.itemView.findViewById<TextView>(R.id.size_text).text =
                    "${item.labelWide}mm"
            }
            3 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.name_text).text =
                    viewHolder.itemView.context.getString(R.string.sales_return_order)
                viewHolder.itemView.findViewById<TextView>(R.id.size_text).text =
                    "${item.labelWide}mm"
            }
            4 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.name_text).text =
                    viewHolder.itemView.context.getString(R.string.purchase_order)
                viewHolder.itemView.findViewById<TextView>(R.id.size_text).text =
                    "${item.labelWide}mm"
            }
            5 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.name_text).text =
                    viewHolder.itemView.context.getString(R.string.purchase_return_order)
                viewHolder.itemView.findViewById<TextView>(R.id.size_text).text =
                    "${item.labelWide}mm"
            }
            6 -> {
                viewHolder.itemView.findViewById<TextView>(R.id.name_text).text =
                    viewHolder.itemView.context.getString(R.string.sale_exchange_order)
                viewHolder.itemView.findViewById<TextView>(R.id.size_text).text =
                    "${item.labelWide}mm"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrintModelViewHolder {
        return PrintModelViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_print_model, parent, false)
        )
    }

    /**
     * Empties the list and copies data in, then redraws every row with notifyDataSetChanged,
     * because any position or content may have changed.
     */
    fun replaceData(data: List<PrintTemplateListItem>) {
        if (list.isNotEmpty())
            list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    class PrintModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
