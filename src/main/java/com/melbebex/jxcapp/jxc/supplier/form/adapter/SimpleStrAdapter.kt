/*
 * Shows plain strings as tappable rows and marks the row equal to the current selection with an
 * icon and blue text. A tap records the new selection, passes the row position to the caller and
 * redraws all rows.
 */
package com.melbebex.jxcapp.jxc.supplier.form.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_cash_register_account_dialog_list.view.*

class SimpleStrAdapter(
    private val context: Context,
    private var list: List<String>,
    private var selected: String,
    private val itemClick: (position: Int) -> Unit

) : RecyclerView.Adapter<SimpleStrAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_cash_register_account_dialog_list, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.apply {
            // Rows match the selection by string equality, so duplicate names are all highlighted
            // together.
            if (item == selected) {
                selected_image.visibility = View.VISIBLE
                account_name_text.setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                selected_image.visibility = View.GONE
                account_name_text.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }

            // The position is captured at bind time. Because the whole list is redrawn after the
            // callback runs, the mark moves from the old choice to the new one.
            content_layout.clickWithTrigger {
                selected = item
                itemClick(position)
                notifyDataSetChanged()
            }

            account_name_text.text = item
        }
    }

    class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
