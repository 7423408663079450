/*
 * Backs a single-choice filter list in which only the last entry, while selected, shows a
 * start/end date row. Tapping a row sets selectedPosition. Tapping a date field calls dateClick
 * with 0 for start or 1 for end, and the chosen date comes back through selectDate with the same
 * type. Selection and both dates are kept in the adapter and are read-only from outside;
 * clearSelection resets all three.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isDateOrdered
import kotlinx.android.synthetic.main.item_inventory_filter_list.view.*

class InventorySelectFilterAdapter(
    private val context: Context,
    private val list: List<String>,
    private val dateClick: (type: Int) -> Unit
) :
    RecyclerView.Adapter<InventorySelectFilterAdapter.InventoryFilterViewHolder>() {
    // -1 means no row is selected; it matches no adapter position, so every row renders
    // unselected.
    var selectedPosition = -1
        private set
    var startDate = ""
        private set
    var endDate = ""
        private set

    override fun getItemCount(): Int = list.size

    fun selectPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
        startDate = ""
        endDate = ""
    }

    /**
     * 选择日期
     */
    fun selectDate(type: Int, date: String) {
        when (type) {
            // A new start date is kept when there is no end date yet, or when
            // date.isDateOrdered(endDate) holds; otherwise the start is blanked. Type 1 does the
            // same with the arguments swapped. Any other type changes nothing but still refreshes.
            0 -> startDate = when {
                TextUtils.isEmpty(endDate) -> date
                date.isDateOrdered(endDate) -> date
                else -> ""
            }
            1 -> endDate = when {
                TextUtils.isEmpty(startDate) -> date
                startDate.isDateOrdered(date) -> date
                else -> ""
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: InventoryFilterViewHolder, position: Int) {
        with(viewHolder.itemView) {
            if (selectedPosition == position) {
                tv_filter_name.setTextColor(ContextCompat.getColor(context, R.color.blue_font_448ABF))
                iv_type_select.visibility = View.VISIBLE
            } else {
                tv_filter_name.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_font_333333
                    )
                )
                iv_type_select.visibility = View.GONE
            }

            // The date row shows only on the last item and only while that item is selected; with
            // 4 entries, that is position 3 with selectedPosition 3.
            if (position == list.size - 1 && selectedPosition == list.size -1) {
                ll_date_plugin.visibility = View.VISIBLE
            } else {
                ll_date_plugin.visibility = View.GONE
            }

            tv_filter_name.text = list[position]

            // Picking any row other than the last drops both dates, so dates persist only for the
            // last entry. The refresh is posted to run 200 ms later on the row view.
            click {
                selectedPosition = viewHolder.adapterPosition
                if (selectedPosition != list.size - 1) {
                    startDate = ""
                    endDate = ""
                }
                postDelayed({ notifyDataSetChanged() }, 200)
            }

            start_date_text.text = startDate
            end_date_text.text = endDate

            start_date_text.clickWithTrigger {
                dateClick.invoke(0)
            }
            end_date_text.clickWithTrigger {
                dateClick.invoke(1)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryFilterViewHolder =
        InventoryFilterViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_inventory_filter_list, parent, false)
        )

    /**
     * View Holder
     */
    class InventoryFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
