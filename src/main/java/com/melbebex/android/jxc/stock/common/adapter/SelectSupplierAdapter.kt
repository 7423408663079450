/*
 * Renders supplier rows by name for a filter picker and highlights one selected supplier with a
 * check mark and blue text. A row counts as selected when it is the same object as
 * selectedSupplier or has the same id. A click records the row as selected, hands it to
 * onItemClick, and refreshes all rows after 200 ms. suppliers is public and mutable, so callers
 * can change the data directly, and must then call a notify method themselves.
 */
package com.melbebex.android.jxc.stock.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_filter_select_supplier_list.view.*
import androidx.core.content.ContextCompat

/**
 * 筛选供应商列表适配器
 */
class SelectSupplierAdapter(
    private val context: Context,
    private var selectedSupplier: Supplier? = null,
    val suppliers: MutableList<Supplier?> = arrayListOf<Supplier?>(),
    private val onItemClick: (Supplier?) -> Unit
) : RecyclerView.Adapter<SelectSupplierAdapter.ViewHolder>() {

    override fun getItemCount(): Int = suppliers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_filter_select_supplier_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = suppliers[position]
        holder.itemView.tvTitle.text = info?.supplierName
        // With no selection, only a null entry matches, by identity; otherwise equal ids select a
        // row even when it is a different Supplier instance.
        if (selectedSupplier === info || selectedSupplier?.id == info?.id) {
            holder.itemView.ivCheck.visibility = View.VISIBLE
            holder.itemView.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.blue_font_448ABF))
        } else {
            holder.itemView.ivCheck.visibility = View.GONE
            holder.itemView.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black_font_333333))
        }

        // Reattached on each bind so the handler captures the supplier now shown in this recycled
        // row.
        holder.itemView.content_layout.clickWithTrigger{
            selectedSupplier = info
            // Posted rather than run at once, so onItemClick runs first and the highlight updates
            // 200 ms later.
            holder.itemView.postDelayed({ notifyDataSetChanged() }, 200)
            onItemClick.invoke(info)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
