/*
 * Shows a list of pay-account entries as rows and marks the selected one with a check image and
 * blue name text. The selected entry is kept in selectedInfo. Tapping a row replaces it, reports
 * the row's adapter position through itemClick, then rebinds the whole list so the highlight moves
 * to the tapped row.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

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

class DialogNewAccountAdapter(
    private val context: Context,
    private var payInfos: List<NewPayInfo?>,
    private var selectedInfo: NewPayInfo?,
    private val itemClick:(Int) -> Unit
) : RecyclerView.Adapter<DialogNewAccountAdapter.AccountViewHolder>() {

    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Inflates with attachToRoot false so that RecyclerView, not the inflater, adds the row to
    // parent.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return AccountViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_cash_register_account_dialog_list,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return payInfos.size
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val itemData: NewPayInfo? = payInfos[position]

        val itemView = holder.itemView

        // Item Views
        if (itemData == selectedInfo) {
            // Reached when itemData == selectedInfo, which uses NewPayInfo's equals, so a null
            // entry also matches a null selection.
            itemView.selected_image.visibility = View.VISIBLE
            itemView.account_name_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.blue_font_448ABF
                )
            )
        } else {
            // Both branches set visibility and colour because recycled holders keep whatever the
            // previous row left behind.
            itemView.selected_image.visibility = View.GONE
            itemView.account_name_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black_font_333333
                )
            )
        }

        holder.itemView.content_layout.clickWithTrigger {
            // Set before notifyDataSetChanged so every rebind compares against the new choice.
            selectedInfo = itemData
            itemClick(holder.adapterPosition)
            notifyDataSetChanged()
        }

        itemView.account_name_text.text = itemData?.accountName
    }
}
