/*
 * Shows discount options as a row of labels built from each discount's v value plus a suffix, and
 * highlights at most one of them. selectedPosition and checked together form the selection: a row
 * is highlighted only when it sits at selectedPosition and checked is true. A tap reports the
 * tapped discount and its new checked state through onCheck. reset clears the selection, while
 * replaceDiscounts swaps the data and keeps the selection.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.cashregister.Discount
import com.melbebex.jxcapp.jxc.common.click
import base.core.res.ViewIds

/**
 * 抹零优惠适配器
 */

class DiscountAdapter(
    private val context: Context,
    private var discounts: MutableList<Discount> = mutableListOf(),
    private val onCheck: (Discount?, Boolean) -> Unit
) : RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>() {

    class DiscountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var selectedPosition = -1
    private var checked = false
    override fun getItemCount(): Int {
        return discounts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountViewHolder {
        return DiscountViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_discount_wipe_zero,
                parent,
                false
            )
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: DiscountViewHolder, position: Int) {
        val discount: Discount? = discounts[position]
        viewHolder.itemView.apply {
            findViewById<TextView>(ViewIds.text_view).apply {
                this.text = "${discount?.v}折"
                if (selectedPosition == position && checked) {
                    background = ContextCompat.getDrawable(context, R.drawable.shape_edf5ff_radius_2)
                    setTextColor(ContextCompat.getColor(context,R.color.blue_font_448ABF))
                }else{
                    background = ContextCompat.getDrawable(context, R.drawable.shape_f5f5f5_radius_2)
                    setTextColor(ContextCompat.getColor(context,R.color.grey_font_666666))
                }
            }
            // Tapping a different row first clears checked, so that row becomes checked; tapping
            // the checked row again unchecks it. For example, tapping row 2 gives (2, true),
            // tapping row 2 again gives (2, false), and then tapping row 0 gives (0, true).
            // onCheck runs before the redraw.
            findViewById<TextView>(ViewIds.text_view).click {
                if (selectedPosition != viewHolder.adapterPosition)
                    checked = false
                selectedPosition = viewHolder.adapterPosition
                checked = !checked
                onCheck(discount, checked)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns to the initial state, in which no row can be highlighted.
     */
    fun reset() {
        selectedPosition = -1
        checked = false
        notifyDataSetChanged()
    }

    /**
     * selectedPosition and checked are kept, so a checked index stays highlighted on whichever
     * discount now sits there unless reset is called.
     */
    fun replaceDiscounts(newDiscounts: List<Discount>) {
        discounts.clear()
        discounts.addAll(newDiscounts)
        notifyDataSetChanged()
    }
}
