/*
 * Shows a list of numeric options in which at most one is selected, and a second tap on the same
 * option clears it. selectedPosition and selected hold the selection between them.
 * onBindViewHolder highlights the row where both agree, and each tap reports the option and its
 * new state to checkListener, then redraws every row. clearSelection resets both fields.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.click
import kotlinx.android.synthetic.main.item_discount_wipe_zero.view.*

class WipeZeroAdapter(
    private val context: Context,
    private val discounts: MutableList<Double> = arrayListOf(),
    private val checkListener: (Double?, Boolean) -> Unit
) : RecyclerView.Adapter<WipeZeroAdapter.WipeZeroViewHolder>() {

    private var selectedPosition = RecyclerView.NO_POSITION
    // True only while the row at selectedPosition is selected; a stored position alone does not
    // highlight a row.
    private var selected = false

    override fun getItemCount(): Int {
        return discounts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WipeZeroViewHolder {
        return WipeZeroViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_discount_wipe_zero, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: WipeZeroViewHolder, i: Int) {
        val discount = discounts[i]
        // Values are shown with Double.toString, so 1 reads 1.0 and 0.5 reads 0.5.
        holder.itemView.text_view.text = (discount ?: 0.0).toString()
        if (selectedPosition == i && selected) {
            holder.itemView.text_view.background = ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.shape_edf5ff_radius_2
            )
            holder.itemView.text_view.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.blue_font_448ABF
                )
            )
        } else {
            holder.itemView.text_view.background = ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.shape_f5f5f5_radius_2
            )
            holder.itemView.text_view.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.grey_font_666666
                )
            )
        }
        // Tapping a different row first resets selected, so the toggle below always turns it on,
        // while tapping the same row flips it. E.g. tapping row 2 reports (value, true), tapping
        // row 2 again reports (value, false), and then tapping row 3 reports (value, true).
        holder.itemView.text_view.click {
            if (selectedPosition != holder.adapterPosition) {
                selected = false
            }
            selectedPosition = holder.adapterPosition
            selected = !selected
            checkListener(discount, selected)
            notifyDataSetChanged()
        }
    }

    fun clearSelection() {
        selectedPosition = RecyclerView.NO_POSITION
        selected = false
        notifyDataSetChanged()
    }

    // Replaces the values in place but keeps the selection index, which then points at whatever
    // value now sits there.
    fun replaceData(data: List<Double>) {
        discounts.clear()
        discounts.addAll(data)
        notifyDataSetChanged()
    }

    class WipeZeroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
