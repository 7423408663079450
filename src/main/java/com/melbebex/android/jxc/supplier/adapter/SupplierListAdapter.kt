/*
 * Binds supplier rows showing a short name, a combined contact line, purchase goods and amount
 * figures, and a status icon. hideSensitive is fixed at construction and, when true, masks both
 * purchase figures as "***". Each row's click passes its bound position and supplier to the
 * itemClick callback. updateData replaces or appends to the list and then redraws every row.
 */
package com.melbebex.android.jxc.supplier.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatNumber
import kotlinx.android.synthetic.main.item_supplier.view.*

class SupplierListAdapter(
    private val context: Context,
    private val hideSensitive: Boolean,
    private var list: MutableList<Supplier> = mutableListOf(),
    private val itemClick: (position: Int, item: Supplier) -> Unit
): RecyclerView.Adapter<SupplierListAdapter.SupplierViewHolder>() {

    class SupplierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // When clear is true the list is replaced; when it is false the new items are appended. The
    // whole list is redrawn after either.
    fun updateData(data: List<Supplier>, clear: Boolean) {
        if (clear) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SupplierViewHolder, position: Int) {
        list[position]?.let { itemInfo ->
            holder.itemView.run {
                // If both name and phone are empty, the line is "". If only one is present, that
                // one is shown. If both are present they are joined by a middle dot, so "A" and
                // "123" give "A·123".
                val contactInfo = when {
                    itemInfo.contactName.isNullOrEmpty() && itemInfo.contactPhone.isNullOrEmpty() -> ""
                    itemInfo.contactName.isNullOrEmpty() -> itemInfo.contactPhone!!
                    itemInfo.contactPhone.isNullOrEmpty() -> itemInfo.contactName!!
                    else -> "${itemInfo.contactName}·${itemInfo.contactPhone}"
                }

                // When the figures are not masked, a null result from formatNumber falls back to
                // "0" for goods and "0.00" for amount.
                val showPurchaseGoods = if (hideSensitive) "***" else itemInfo.purchaseGoods.formatNumber() ?: "0"
                val showPurchaseAmount = if (hideSensitive) "***" else itemInfo.purchaseAmount.formatNumber() ?: "0.00"

                shortName.text = itemInfo.shortName
                // The qualifier is needed because the local contactInfo string shadows the child
                // view with the same name.
                this@run.contactInfo.text = contactInfo
                purchaseGoods.text = showPurchaseGoods
                purchaseAmount.text = showPurchaseAmount
                // Status 0 shows the icon. Any other value makes it INVISIBLE, which keeps its
                // space so the row layout does not shift.
                statusIcon.visibility = if (itemInfo.status == 0) View.VISIBLE else View.INVISIBLE

                // The listener is replaced on every bind, so it captures the position and item
                // from that bind.
                clickWithTrigger {
                    itemClick(position, itemInfo)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupplierViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_supplier, parent, false)
        return SupplierViewHolder(itemView)
    }
}
