/*
 * Lists NewPayInfo entries in a RecyclerView, one row per entry, reusing the
 * item_pop_inventory_his_user_list row layout. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills its name view from the entry at that position and wires its tap to
 * itemClick. appendData grows the shared list and then asks for a full rebind.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_pop_inventory_his_user_list.view.*

class DialogPayTypeAdapter constructor(
        val context: Context,
        var list: MutableList<NewPayInfo> = mutableListOf(),
        val itemClick: (NewPayInfo) -> Unit) : RecyclerView.Adapter<DialogPayTypeAdapter.PayTypeViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: PayTypeViewHolder, position: Int) {
        val userInfo = list[position]
        viewHolder.itemView.apply {
            user_name.text = userInfo?.accountName
            // The tap handler captures this row's entry, so a recycled row reports the entry it
            // was last bound to.
            user_name.clickWithTrigger { itemClick(userInfo) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): PayTypeViewHolder {
        return PayTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pop_inventory_his_user_list ,
                parent ,
                false))
    }

    fun appendData(data : MutableList<NewPayInfo>){
        this.list.addAll(data)
        this.notifyDataSetChanged()
    }

    class PayTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
