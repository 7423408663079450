/*
 * Shows payment options as rows that display each account name, and reports a tap through
 * itemClick with that row's NewPayInfo. Rows reuse an inventory user-list item layout, and addData
 * appends entries and redraws the whole list.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_pop_inventory_his_user_list.view.*

class DialogPayTypeAdapter(
    private val context: Context,
    private var list: MutableList<NewPayInfo> = mutableListOf(),
    private val itemClick: (NewPayInfo) -> Unit
): RecyclerView.Adapter<DialogPayTypeAdapter.PayTypeViewHolder>() {

    override fun onBindViewHolder(viewHolder: PayTypeViewHolder, position: Int) {
        val payInfo = list[position]
        viewHolder.itemView.run {
            user_name.text = payInfo?.accountName
            // The tap handler is set again on every bind, so a recycled row reports the entry it
            // currently shows.
            user_name.clickWithTrigger {
                itemClick(payInfo)
            }
        }
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PayTypeViewHolder(
        LayoutInflater.from(context)
            .inflate(
                R.layout.item_pop_inventory_his_user_list,
                parent, false
            )
    )

    class PayTypeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    // Appends rather than replaces, so adding the same data twice shows each entry twice.
    fun addData(data: List<NewPayInfo>) {
        list.addAll(data)
        notifyDataSetChanged()
    }
}
