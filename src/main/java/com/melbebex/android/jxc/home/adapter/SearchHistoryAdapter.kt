/*
 * Lays out search history as a header row, one row per entry, and a footer row. When the list is
 * empty, only the header is shown. Clicking an entry or the footer calls `onItemClick` with the
 * row's position, the footer's index and a text. The footer sends an empty text.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.common.clickWithTrigger

/**
 * 首页：历史记录容器
 * */
class SearchHistoryAdapter(private val context: Context, private val onItemClick: (Int, Int, String?) -> Unit, private var historyList: MutableList<HomeHistoryBean?> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val itemViewType = 1
    private val footerViewType = 2
    /**
     * This is compared in both getItemViewType and onCreateViewHolder, so any change to it must be
     * made before rows are created.
     */
    var headerViewType = 0

    /**
     * Counts the header and footer around the entries: for example, 3 entries give 5 rows, and no
     * entries give only the header.
     */
    override fun getItemCount() = if (historyList.isEmpty()) 1 else historyList.size + 2

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> headerViewType
            // With an empty list, itemCount - 1 is 0, but the header branch matches first, so no
            // footer appears.
            itemCount - 1 -> footerViewType
            else -> itemViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            headerViewType -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_history_header, parent, false)
                HeaderViewHolder(itemView)
            }
            footerViewType -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_history_footer, parent, false)
                FooterViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false)
                HistoryViewHolder(itemView)
            }
        }
    }

    fun clearHistory() {
        historyList.clear()
        notifyDataSetChanged()
    }

    fun setHistoryList(data: List<HomeHistoryBean?>) {
        // The given list is kept by reference, not copied, so a later clearHistory empties that
        // same object.
        historyList = data as MutableList<HomeHistoryBean?>
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is HistoryViewHolder -> {
                holder.itemView.findViewById<TextView>(R.id.history_text_view).apply {
                    clickWithTrigger {
                        // Position minus one skips the header, so row 1 is entry 0. The second
                        // argument is the footer's index, for example 4 when there are 3 entries.
                        onItemClick(position,itemCount - 1,historyList[position - 1]?.searchContext)
                    }
                    text = historyList[position - 1]?.searchContext
                }
            }

            is FooterViewHolder -> {
                holder.itemView.findViewById<TextView>(R.id.clear_history).apply {
                    clickWithTrigger {
                        // Here the position equals the second argument, both being the footer's
                        // index.
                        onItemClick(position,itemCount - 1,"")
                    }
                }
            }

            else -> {}
        }
    }

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
