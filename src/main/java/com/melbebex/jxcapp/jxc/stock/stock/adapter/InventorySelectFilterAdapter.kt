/*
 * Drives a single-choice filter list of text rows for an inventory count range, where the last row
 * also reveals start and end date fields. A row click stores the position and redraws every row
 * shortly afterwards. Taps on the date fields call dateClick with 0 or 1, and the host passes the
 * picked date back through selectDate with the same type. startDate and endDate can be written
 * only inside the adapter, are emptied when any row other than the last is chosen, and are read
 * back by the host.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.isValidRange

import kotlinx.android.synthetic.main.item_inventory_filter_list.view.*

/**
 * 盘点范围筛选列表
 */
class InventorySelectFilterAdapter(
    private val context: Context, private val items: List<String>, private val dateClick: (type: Int) -> Unit
) :
    RecyclerView.Adapter<InventorySelectFilterAdapter.FilterViewHolder>() {
    // 记录选中的位置
    private var selectedPosition = -1

    //开始期间
    var startDate = ""
        private set

    //结束日期
    var endDate = ""
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    // Sets the highlighted row without touching the dates; -1, also the initial value, highlights
    // nothing.
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_inventory_filter_list, parent, false)
        return FilterViewHolder(view)
    }


    override fun onBindViewHolder(viewHolder: FilterViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        if (selectedPosition == position) {
            itemView.title_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.blue_font_448ABF
                )
            )
            itemView.selected_image.visibility = View.VISIBLE
        } else {
            itemView.title_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black_font_333333
                )
            )
            itemView.selected_image.visibility = View.GONE
        }

        // The date fields show only on the last row and only while that row is selected: with 4
        // items, only position 3 shows them, and only when selectedPosition is 3.
        if (position == items.size - 1 && selectedPosition == items.size - 1) {
            itemView.time_layout.visibility = View.VISIBLE
        } else {
            itemView.time_layout.visibility = View.GONE
        }

        itemView.title_text.text = items[position]
        itemView.click {
            // adapterPosition is read at click time because the position captured at bind time can
            // be stale once rows move.
            selectedPosition = viewHolder.adapterPosition
            // Choosing any row other than the last drops a range picked earlier.
            if (selectedPosition != items.size - 1) {
                startDate = ""
                endDate = ""
            }
            // The full redraw runs 200 ms after the tap, and only then do the highlight and the
            // date fields follow the new selection.
            itemView.postDelayed({ notifyDataSetChanged() }, 200)
        }

        itemView.start_date_text.text = startDate
        itemView.end_date_text.text = endDate
        itemView.start_date_text.clickWithTrigger {
            dateClick(0)
        }
        itemView.end_date_text.clickWithTrigger {
            dateClick(1)
        }
    }

    /**
     * 选择日期
     * @param type Int
     */
    fun selectDate(type: Int, date: String) {
        // With the other endpoint empty, the date is taken as is. Otherwise, a date for which
        // isValidRange fails empties this endpoint instead of keeping its old value. Types other
        // than 0 and 1 change nothing but still trigger a redraw.
        when (type) {
            0 -> {
                startDate =
                    if (TextUtils.isEmpty(endDate)) {
                        date
                    } else {//结束日期不为空

                        if (isValidRange(date, endDate)) {//开始日期有效
                            date
                        } else {
                            ""
                        }
                    }
            }
            1 -> {
                endDate = if (TextUtils.isEmpty(startDate)) {
                    date
                } else {//开始日期不为空
                    if (isValidRange(startDate, date)) {//结束日期有效
                        date
                    } else {
                        ""
                    }

                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 恢复到默认状态
     */
    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
        startDate = ""
        endDate = ""
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
