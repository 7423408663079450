/*
 * Binds BankInfo rows that show dictLabel and puts a check icon on the row whose label equals the
 * selected value given at construction. The list starts empty and is filled only through
 * replaceData, which swaps all contents and redraws. A tap on a row hands its position and item to
 * the caller, and the selection itself is never changed here.
 */
package com.melbebex.android.jxc.supplier.form.bank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.BankInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_simple_select.view.*

class BankListAdapter(
    private val context: Context,
    private var selected_value: String,
    private var list: MutableList<BankInfo> = ArrayList(),
    private val itemClick: (Int, BankInfo) -> Unit
) : RecyclerView.Adapter<BankListAdapter.BankListViewHolder>() {

    override fun onBindViewHolder(holder: BankListViewHolder, position: Int) {
        val itemBean: BankInfo = list[position]
        with(holder.itemView) {
            tv_tv.text = itemBean.dictLabel
            iv_choice.visibility = when (selected_value == itemBean.dictLabel) {
                true -> View.VISIBLE
                // INVISIBLE keeps the icon's space, so row text stays aligned whether or not the
                // row is marked.
                false -> View.INVISIBLE
            }
            clickWithTrigger {
                itemClick(position, itemBean)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankListViewHolder {
        return BankListViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_simple_select, parent, false)
        )
    }

    fun replaceData(newData: List<BankInfo>) {
        // Clearing before adding means each load replaces the rows rather than appending to them.
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    class BankListViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
