/*
 * Lists wipe-off amounts as tappable tags, and at most one tag is highlighted at a time as a
 * toggle. selectedPosition and checked together decide which tag is highlighted. A tap updates
 * both, reports the amount and the new checked state through checkListener, then redraws all tags.
 * setDiscounts swaps the data, and clearSelection removes the highlight from outside.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click

/**
 * @Description 抹零金额
 */

class WipeZeroAdapter(
    private val context: Context,
    private var discounts: MutableList<Double?> = mutableListOf(),
    private val checkListener: (Double?, Boolean) -> Unit
) : RecyclerView.Adapter<WipeZeroAdapter.WipeZeroViewHolder>() {
    /**
     * Index of the last tapped tag, or -1 when none. That tag is highlighted only while checked is
     * true.
     */
    private var selectedPosition = -1
    private var checked = false

    class WipeZeroViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = discounts.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: WipeZeroViewHolder, position: Int) {
        val discount = discounts[position]
        val itemView = viewHolder.itemView
        with(itemView.findViewById<TextView>(R.id.text_view)) {
            // Shown with Double.toString, so 0.5 reads 0.5 and a null entry reads 0.0.
            this.text = (discount ?: 0.0).toString()
            if (selectedPosition == position && checked) {
                background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_edf5ff_radius_2)
                setTextColor(ContextCompat.getColor(itemView.context, R.color.blue_font_448ABF))
            } else {
                background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_f5f5f5_radius_2)
                setTextColor(ContextCompat.getColor(itemView.context, R.color.grey_font_666666))
            }
        }

        itemView.findViewById<TextView>(R.id.text_view).click {
            // Selecting a different item starts from unchecked; re-tapping toggles
            if (selectedPosition != viewHolder.adapterPosition) {
                checked = false
            }
            // If tag 2 is highlighted and tapped again, checked flips to false and checkListener
            // gets the amount with false. Tapping tag 3 instead gives checked true for tag 3.
            selectedPosition = viewHolder.adapterPosition
            checked = !checked
            checkListener.invoke(discount, checked)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WipeZeroViewHolder {
        val itemView =
            LayoutInflater.from(context)
                .inflate(R.layout.item_discount_wipe_zero, viewGroup, false)

        return WipeZeroViewHolder(itemView)
    }

    /**
     * 更新数据源
     */
    fun setDiscounts(data: List<Double>) {
        // selectedPosition is left unchanged, so call clearSelection when the old index should not
        // stay highlighted.
        discounts.clear()
        discounts.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 清除选中
     */
    fun clearSelection() {
        selectedPosition = -1
        checked = false
        notifyDataSetChanged()
    }
}
