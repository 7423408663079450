/*
 * Shows a list of strings in a RecyclerView and marks the one equal to the current selection with
 * a visible check icon and blue text, while the others get a hidden icon and dark text. Tapping a
 * row stores its string as the new selection, reports the row's position to the caller, and then
 * redraws every row so the mark moves.
 */
package com.melbebex.android.jxc.supplier.form.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_cash_register_account_dialog_list.view.*

class SimpleStrAdapter(
    private val context: Context,
    private var list: List<String>,
    private var selected: String,
    private val itemClick: (Int) -> Unit
) : RecyclerView.Adapter<SimpleStrAdapter.SimpleStrViewHolder>() {
    override fun onBindViewHolder(holder: SimpleStrViewHolder, position: Int) {
        val info: String = list[position]
        with(holder.itemView) {
            // Matching uses string equality, so if the list holds the same string more than once,
            // all of those rows are marked together.
            if (info == selected) {
                iv_select.visibility = View.VISIBLE
                tv_item.setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                iv_select.visibility = View.GONE
                tv_item.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }
            content_layout.clickWithTrigger {
                selected = info
                itemClick(position)
                // A full rebind is needed so the previously chosen row loses its mark.
                notifyDataSetChanged()
            }
            tv_item.text = info
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleStrViewHolder {
        return SimpleStrViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_cash_register_account_dialog_list, parent, false)
        )
    }

    class SimpleStrViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
