/*
 * Lists PropertyValue items in a RecyclerView, one row per value showing its propvName. Rows come
 * from item_property_adapter, and each bind looks the text view up again by id, so the holder
 * keeps nothing but the row. setValues swaps in a whole list and redraws every row.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import res.ViewIds

class PropertyAdapter(
    private val context: Context,
    private var values: ArrayList<PropertyValue> = arrayListOf()
) : RecyclerView.Adapter<PropertyAdapter.PropertyValueViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
     * passed only so the layout's params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyValueViewHolder =
        PropertyValueViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_property_adapter, parent, false)
        )

    override fun onBindViewHolder(viewHolder: PropertyValueViewHolder, position: Int) {
        val item = values[position]
        val itemView = viewHolder.itemView
        itemView.findViewById<AppCompatTextView>(ViewIds.tv_property_value).text = item.propvName
    }

    /**
     * Reads the list held right now, so a list swapped in by setValues counts at once.
     */
    override fun getItemCount(): Int {
        return values.size
    }

    fun setValues(data: ArrayList<PropertyValue>) {
        // Keeps the caller's list itself rather than a copy. Later changes to data show only after
        // another notify call.
        values = data
        notifyDataSetChanged()
    }

    /**
     * The same list the adapter shows, typed as read-only.
     */
    fun getValues(): List<PropertyValue> = values

    class PropertyValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
