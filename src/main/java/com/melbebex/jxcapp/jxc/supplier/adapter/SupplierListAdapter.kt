/*
 * Adapts a mutable supplier list to RecyclerView rows. refreshData either replaces or appends to
 * the list the adapter owns, then redraws every row. Each bind builds the contact line, hides the
 * purchase count and amount behind "***" when hideAmount is set, toggles a status marker, and
 * reports taps as the position plus the supplier.
 */
package com.melbebex.jxcapp.jxc.supplier.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.formatNumber
import kotlinx.android.synthetic.main.item_supplier.view.*

class SupplierListAdapter(
        private val context: Context,
        private val hideAmount: Boolean,
        private val items: MutableList<Supplier> = mutableListOf(),
        private val itemClick: (Int, Supplier) -> Unit
) : RecyclerView.Adapter<SupplierListAdapter.SupplierViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SupplierViewHolder, position: Int) {
        val item = items[position]
        item?.run {
            holder.itemView.run {
                val supplierName = itemSupplierName as TextView
                supplierName.text = item.shortName

                val supplierContact = itemSupplierContact as TextView
                val contactName = item.contactName
                val contactPhone = item.contactPhone
                // Joins only the non-empty parts: name "A" with phone "B" gives "A·B", name "A"
                // alone gives "A", and both empty gives "".
                val contactText = when {
                    contactName.isNullOrEmpty() && contactPhone.isNullOrEmpty() -> ""
                    contactName.isNullOrEmpty() -> contactPhone
                    contactPhone.isNullOrEmpty() -> contactName
                    else -> "$contactName·$contactPhone"
                }

                val supplierPurchases = itemSupplierCount as TextView
                // When formatNumber returns null, the count falls back to "0" and the amount to
                // "0.00"; hideAmount overrides both.
                val purchasesValue = "${if (hideAmount) "***" else item.purchaseGoods.formatNumber() ?: "0"}"
                val moneyValue = "${if (hideAmount) "***" else item.purchaseAmount.formatNumber() ?: "0.00"}"

                supplierContact.text = contactText
                supplierPurchases.text = purchasesValue
                (itemSupplierMoney as TextView).text = moneyValue


                // 状态为0时显示状态标记
                when (item.status) {
                    // INVISIBLE rather than GONE keeps the marker's space, so rows line up
                    // whatever the status.
                    0 -> (itemSupplierState as ImageView).visibility = View.VISIBLE
                    else -> (itemSupplierState as ImageView).visibility = View.INVISIBLE
                }

                // The listener is replaced on every bind and captures that bind's position.
                this.clickWithTrigger {
                    itemClick.invoke(position, item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupplierViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return SupplierViewHolder(LayoutInflater.from(context).inflate(R.layout.item_supplier, parent, false))
    }

    class SupplierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * @param isRefresh 刷新：true  加载：false
     */
    fun refreshData(data: List<Supplier>, isRefresh: Boolean) {
        /**
         * true clears the list first (a refresh), false appends (loading more);
         * notifyDataSetChanged then rebinds all rows.
         */
        if (isRefresh) items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
