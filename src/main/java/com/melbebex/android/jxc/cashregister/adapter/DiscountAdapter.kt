/*
 * Lists discount options as tappable cells that behave as a toggleable single choice. A tap on the
 * same cell flips it between checked and unchecked. A tap on another cell moves the selection
 * there and checks it. Every tap reports the discount and its new checked state through check and
 * then redraws all cells. updateDiscounts swaps in new options, and clearSelection unchecks
 * everything.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.cashregister.Discount
import com.melbebex.android.jxc.common.click
import compat.ColorCompat
import kotlinx.android.synthetic.main.item_discount_wipe_zero.view.*

class DiscountAdapter(
    private val context: Context,
    private val list: MutableList<Discount> = mutableListOf(),
    private val check: (Discount, Boolean) -> Unit
) : RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>() {
    // A cell is highlighted only when it matches this position and isChecked is true, so an
    // unchecked tap leaves no highlight.
    private var selectedPosition = -1
    private var isChecked = false

    class DiscountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountViewHolder {
        return DiscountViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_discount_wipe_zero, parent, false)
        )
    }

    override fun getItemCount() = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: DiscountViewHolder, position: Int) {
        val discount = list[position]
        viewHolder.itemView.run {
            text_view.text = "${discount?.V}折"

            if (selectedPosition == position && isChecked) {
                text_view.background = ColorCompat.getDrawable(context, R.drawable.shape_edf5ff_radius_2)
                text_view.setTextColor(ColorCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                text_view.background = ColorCompat.getDrawable(context, R.drawable.shape_f5f5f5_radius_2)
                text_view.setTextColor(ColorCompat.getColor(context, R.color.grey_font_666666))
            }

            text_view.click {
                // For example, tap A and A becomes checked; tap A again and A becomes unchecked.
                // Tap B while A is checked: the state is reset, then flipped, so B becomes
                // checked.
                if (selectedPosition != viewHolder.adapterPosition) { //点击不同位置 重置选中状态
                    isChecked = false
                }
                selectedPosition = viewHolder.adapterPosition
                isChecked = !isChecked
                check(discount,isChecked)
                notifyDataSetChanged()

            }
        }
    }

    // Replaces the options but keeps selectedPosition and isChecked as they are.
    fun updateDiscounts(data: List<Discount>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    // Clears the highlight without calling check, so the caller is not told of the change.
    fun clearSelection() {
        selectedPosition = -1
        isChecked = false
        notifyDataSetChanged()
    }

}
