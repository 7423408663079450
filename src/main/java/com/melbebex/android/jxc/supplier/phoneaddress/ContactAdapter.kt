/*
 * Shows PhoneBean contacts in a RecyclerView, one row per contact with a name, a phone and a
 * checkbox. A per-position checked map is seeded from each bean's selected flag. Binding restores
 * each checkbox from that map. Ticking the box, or tapping the row, which clicks the box, updates
 * the map and the bean, then reports the contact's list index to itemClick.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R

class ContactAdapter(
    private val context: Context,
    private var list: List<PhoneBean>,
    private val itemClick: (Int, PhoneBean) -> Unit
) : RecyclerView.Adapter<ContactAdapter.SimpleContactViewHolder>() {
    /**
     * Filled once, when the adapter is built, keyed by position; get on a missing key returns
     * false.
     */
    private var checkedStates = SparseBooleanArray(list.size).also {
        for (idx in list.indices) {
            it.put(idx, list[idx].selected)
        }
    }

    override fun onBindViewHolder(holder: SimpleContactViewHolder, position: Int) {
        val contact = list[position]
        holder.bind(contact)
        val cb = holder.itemView.findViewById<CheckBox>(R.id.cb_selected)
        // The old listener is removed first, so setting isChecked on a recycled view does not fire
        // the previous row's callback and toggle that contact.
        cb.setOnCheckedChangeListener(null)
        cb.isChecked = checkedStates.get(position)
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            onItemChecked(position, contact, buttonView, isChecked)
        }
    }

    private fun onItemChecked(position: Int, contact: PhoneBean, buttonView: CompoundButton, checked: Boolean) {
        checkedStates.put(position, checked)
        contact.selected = checked
        // Because PhoneBean is a data class, indexOf matches on name and phone. With duplicate
        // entries it reports the first match's index, which may differ from position.
        itemClick(list.indexOf(contact), contact)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleContactViewHolder {
        return SimpleContactViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_phone_no_header, parent, false)
        )
    }

    inner class SimpleContactViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        private fun onItemClicked(v: View) {
            // Row taps go through the checkbox, so they reach onItemChecked by the same path as a
            // direct tick.
            itemView.findViewById<CheckBox>(R.id.cb_selected).performClick()
        }

        fun bind(contact: PhoneBean) = with(itemView) {
            findViewById<TextView>(R.id.tv_contract_name).text = contact.contractName
            findViewById<TextView>(R.id.tv_contract_phone).text = contact.contractPhone
            setOnClickListener(::onItemClicked)
        }
    }
}
