/*
 * Shows NewPayInfo accounts as a RecyclerView list with one highlighted choice, held in the
 * mutable selectedInfo. Each bind compares the row's item to selectedInfo: the match shows the
 * check image and blue text, and every other row hides the image and uses dark text. A tap stores
 * that row as selectedInfo, reports its position through itemClick, then rebinds the whole list.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_cash_register_account_dialog_list.view.*

class DialogAccountAdapter(
    val context: Context,
    var items: List<NewPayInfo>,
    var selectedInfo: NewPayInfo?,
    val itemClick: (Int) -> Unit
) : RecyclerView.Adapter<DialogAccountAdapter.AccountViewHolder>() {

    class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return AccountViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_cash_register_account_dialog_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val info = items[position]

        //选中状态更新
        with(holder.itemView) {
            // Compares by identity, so selectedInfo must be the same instance held in items; an
            // equal copy built elsewhere highlights no row.
            if (info === selectedInfo) {
                selected_image.visibility = View.VISIBLE
                account_name_text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.blue_font_448ABF
                    )
                )

            } else {
                selected_image.visibility = View.GONE
                account_name_text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_font_333333
                    )
                )
            }
        }

        // The listener is set again on every bind and captures this row's info, so a recycled
        // holder always reports its current item.
        holder.itemView.content_layout.clickWithTrigger {
            selectedInfo = info
            // Position is read at tap time rather than taken from the bind argument, which may be
            // stale once rows have moved.
            itemClick.invoke(holder.adapterPosition)
            // Rebinding every row is what clears the previously selected row's check and colour.
            notifyDataSetChanged()
        }

        holder.itemView.account_name_text.text = info?.accountName
    }

}
