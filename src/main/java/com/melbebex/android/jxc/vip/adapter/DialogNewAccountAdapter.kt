/*
 * Lists pay accounts in a dialog and marks the selected one with a check image and a blue name.
 * Selection is by reference: a row is highlighted only when its entry is the very object held in
 * selectedInfo. Tapping a row makes its entry the selection, reports the row's adapter position
 * through itemClick and rebinds every row so the highlight moves.
 */
package com.melbebex.android.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import res.ViewIds

/**
 * 收银台dialog列表
 */
class DialogNewAccountAdapter(
    private val context: Context,
    private var list: List<NewPayInfo?>,
    private var selectedInfo: NewPayInfo?,
    private val itemClick: (Int) -> Unit
) : RecyclerView.Adapter<DialogNewAccountAdapter.AccountViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: AccountViewHolder, position: Int) {
        val info = list[position]

        viewHolder.itemView.run {
            // Identity comparison, so an equal but separate NewPayInfo is not highlighted; when
            // selectedInfo is null, a null entry in list would match.
            if (info === selectedInfo) {
                findViewById<ImageView>(ViewIds.selected_image).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.account_name_text).setTextColor(ContextCompat.getColor(this.context , R.color.blue_font_448ABF))
            } else {
                findViewById<ImageView>(ViewIds.selected_image).visibility = View.GONE
                findViewById<TextView>(ViewIds.account_name_text).setTextColor(ContextCompat.getColor(this.context , R.color.black_font_333333))
            }

            // selectedInfo is set before the callback and the full refresh, so the rebind that
            // follows draws the new selection.
            findViewById<LinearLayout>(ViewIds.content_layout).clickWithTrigger {
                selectedInfo = info
                itemClick.invoke(viewHolder.adapterPosition)
                notifyDataSetChanged()
            }

            findViewById<TextView>(ViewIds.account_name_text).text = info?.accountName
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return AccountViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_cash_register_account_dialog_list, parent , false)
        )
    }

    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
