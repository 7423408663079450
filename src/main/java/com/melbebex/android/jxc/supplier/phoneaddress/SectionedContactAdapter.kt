/*
 * A contact list with letter headers. A row uses the header layout when it is first, or when its
 * sectionLetter differs from the row above. This only works on a list already sorted by section,
 * as ContactLoader returns it. Checked states are stored by position and rebuilt from the beans on
 * updateData. As a SectionIndexer, the adapter maps each letter to the first row that carries it.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R

class SectionedContactAdapter(
    private val context: Context,
    private var list: MutableList<PhoneBean> = mutableListOf(),
    private val itemClick: (Int, PhoneBean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {
    private val headerViewType = 1
    private val itemViewType = 2

    /**
     * Empty until updateData runs; unset positions read as unchecked.
     */
    private var checkedStates = SparseBooleanArray()

    fun updateData(
        data: MutableList<PhoneBean>,
        needClear: Boolean
    ) {
        if (needClear) list.clear()
        list.addAll(data)
        // Every position is re-seeded from the beans, old rows as well as appended ones.
        for (i in list.indices) checkedStates.put(i, list[i].selected)
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    /**
     * Worked example: sections A, A, B give header, item, header.
     */
    override fun getItemViewType(position: Int) =
        if (position == 0) {
            headerViewType
        } else if (list[position - 1].sectionLetter == list[position].sectionLetter) {
            itemViewType
        } else {
            headerViewType
        }

    /**
     * Worked example: sectionIndex 2 is "C", which returns the first row whose sectionLetter is
     * "C", or 0 when no contact has that letter. An index outside 0..26 throws.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        val section = getSections()[sectionIndex]
        return list.indices
            .firstOrNull { section == list[it]?.sectionLetter }
            ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = list[position]
        when (holder) {
            is ItemViewHolder -> holder.bind(contact)
            is HeaderViewHolder -> holder.bind(contact)
        }
        val cb = holder.itemView.findViewById<CheckBox>(R.id.cb_selected)
        cb.setOnCheckedChangeListener(null)
        // The listener is detached first so that restoring state does not fire the previous row's
        // callback.
        cb.isChecked = checkedStates.get(position)
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            onItemChecked(position, contact, buttonView, isChecked)
        }
    }

    private fun onItemChecked(position: Int, contact: PhoneBean, buttonView: CompoundButton, checked: Boolean) {
        checkedStates.put(position, checked)
        contact.selected = checked
        // indexOf matches on name and phone, so with duplicates the first match's index is
        // reported.
        itemClick(list.indexOf(contact), contact)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            headerViewType ->
                HeaderViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_phone_with_header, parent, false)
                )

            itemViewType ->
                ItemViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_phone_no_header, parent, false)
                )

            else ->
                ItemViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_phone_no_header, parent, false)
                )
        }

    inner class HeaderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        private fun onItemClicked(v: View) {
            itemView.findViewById<CheckBox>(R.id.cb_selected).performClick()
        }

        /**
         * A header row is also a contact row. It shows the letter above the same name and phone.
         */
        fun bind(contact: PhoneBean) = with(itemView) {
            findViewById<TextView>(R.id.tv_contract_header).text = contact.sectionLetter
            findViewById<TextView>(R.id.tv_contract_name).text = contact.contractName
            findViewById<TextView>(R.id.tv_contract_phone).text = contact.contractPhone

            setOnClickListener(::onItemClicked)
        }
    }

    inner class ItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        private fun onItemClicked(v: View) {
            itemView.findViewById<CheckBox>(R.id.cb_selected).performClick()
        }

        fun bind(contact: PhoneBean) = with(itemView) {
            findViewById<TextView>(R.id.tv_contract_name).text = contact.contractName
            findViewById<TextView>(R.id.tv_contract_phone).text = contact.contractPhone
            setOnClickListener(::onItemClicked)
        }
    }

    /**
     * Every position reports section 0.
     */
    override fun getSectionForPosition(position: Int) = 0

    /**
     * There are 27 sections, A to Z and then "#", in the order compareContacts sorts them. Rows
     * whose section is "" have no entry here.
     */
    override fun getSections(): Array<Any> = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#")
}
