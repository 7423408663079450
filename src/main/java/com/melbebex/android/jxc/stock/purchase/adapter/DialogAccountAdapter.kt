/*
 * Lists payment accounts for a dialog, showing each account name and marking the current account
 * with a check mark and blue text. The current account is matched by object identity only, so an
 * equal but separate NewPayInfo is not marked. A click makes that row current, reports its adapter
 * position to itemClick, and then redraws every row at once.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_cash_register_account_dialog_list.view.*
import androidx.core.content.ContextCompat

class DialogAccountAdapter(
    private val context : Context,
    private var list : List<NewPayInfo>,//账户
    private var accountBean : NewPayInfo?,//当前选中的账户
    private val itemClick : (Int) -> Unit

): RecyclerView.Adapter<DialogAccountAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val info = list[position]
        viewHolder.itemView.apply {
            // accountBean must be one of the objects in list to be marked; a null accountBean
            // marks no row.
            if (info === accountBean) {
                ivCheck.visibility = View.VISIBLE
                tvAccountName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.blue_font_448ABF))
            } else {
                ivCheck.visibility = View.GONE
                tvAccountName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.black_font_333333))
            }
        }
        viewHolder.itemView.content_layout.clickWithTrigger {
            accountBean = info
            // The position is read from the holder at click time, so it gives where the row sits
            // now; RecyclerView returns NO_POSITION (-1) if the row is no longer bound.
            itemClick.invoke(viewHolder.adapterPosition)
            notifyDataSetChanged()
        }
        viewHolder.itemView.tvAccountName.text = info?.accountName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_cash_register_account_dialog_list, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
