/*
 * Shows a list of strings as tappable RecyclerView rows and keeps track of one selected row. The
 * starting selection comes from the constructor. A tap on a row's text stores that row as the new
 * selection, redraws the list so only that row is in the accent colour, and then hands the index
 * to itemClick. The last row hides its divider.
 */
package com.melbebex.android.jxc.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_vip_filter_list.view.*
import androidx.core.content.ContextCompat

//筛选列表数据适配器
class VipFilterPopAdapter(
    private val context: Context,
    private val list: List<String>,
    private var selectedPosition: Int,
    val itemClick: (Int) -> Unit
) :
    RecyclerView.Adapter<VipFilterPopAdapter.FilterViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 返回ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_vip_filter_list,
            parent, false
        )
        return FilterViewHolder(view)
    }

    /**
     *  绑定数据到ViewHolder
     */
    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.itemView.run {
            type_name_text.text = list[position]
            // Only the row whose position equals selectedPosition gets the accent colour. For
            // example, with selectedPosition 2 in a five-row list, row 2 is accent and rows 0, 1,
            // 3 and 4 are dark. Both branches set a colour because recycled views keep the colour
            // of their last bind.
            if (position == selectedPosition) {
                type_name_text.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        R.color.colorAccent
                    )
                )
            } else {
                type_name_text.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        R.color.black_font_333333
                    )
                )
            }
            type_name_text.clickWithTrigger {
                // This reads the holder's current adapter position rather than the bound position,
                // because the position captured in the closure is the one from when the row was
                // bound.
                selectedPosition = holder.adapterPosition
                // A full refresh is needed because the old selected row must also be repainted
                // back to the dark colour.
                notifyDataSetChanged()
                itemClick.invoke(selectedPosition)
            }

            // In a three-item list only position 2 hides its divider. The else branch restores
            // visibility on views that were recycled from the last row.
            if (position == (list.size) - 1) {
                mDivider.visibility = View.GONE
            } else {
                mDivider.visibility = View.VISIBLE
            }
        }
    }

    /**
     * ViewHolder
     */
    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
