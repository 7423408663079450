/*
 * Binds BankInfo rows into the item_simple_select layout, showing each label and a marker on rows
 * whose label equals selectedValue. Row taps pass the position and item to itemClick. Data arrives
 * through replaceData, which refills the adapter's own list and redraws every row.
 */
package com.melbebex.jxcapp.jxc.supplier.form.bank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.supplier.BankInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import e.e.b.ViewIds

/**
 * @Description 简单选择器面
 */
class BankListAdapter(private val context: Context,
                      private var selectedValue: String,
                      private var list: MutableList<BankInfo> = mutableListOf<BankInfo>(),
                      private val itemClick: (Int, BankInfo) -> Unit
)
    : RecyclerView.Adapter<BankListAdapter.BankItemViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BankItemViewHolder, position: Int) {

        val item = list[position]
        val itemView = holder.itemView

        itemView.findViewById<TextView>(ViewIds.simple_select_name).text = item.getDictLabel()
        // Matching is by label text, so any rows sharing the selected label all show the marker;
        // INVISIBLE keeps the marker's space so labels stay aligned.
        itemView.findViewById<ImageView>(ViewIds.simple_select_state).visibility =
            if (selectedValue == item.getDictLabel()) View.VISIBLE else View.INVISIBLE

        // The click listener is set again on each bind and captures the position and item of this
        // bind.
        holder.itemView.clickWithTrigger { itemClick(position, item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankItemViewHolder {
        return BankItemViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_simple_select, parent, false)
        )
    }

    fun replaceData(newData: List<BankInfo>) {
        // The contents are replaced in place rather than swapping the list reference, and the full
        // notify redraws all rows.
        list.clear()
        list.addAll(newData)
        notifyDataSetChanged()
    }

    class BankItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
