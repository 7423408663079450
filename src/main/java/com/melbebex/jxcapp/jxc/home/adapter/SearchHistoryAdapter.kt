/*
 * Shows the search history as a list with a header row at the top, one row per saved search, and a
 * footer row at the bottom once there is at least one entry. Row counting and view types work
 * together: position 0 is the header, the last position is the footer, and every position in
 * between maps to items at one index lower. Taps on an entry or on the footer's clear control both
 * call onItemClick with the tapped position, the footer's position, and either the entry text or
 * an empty string. updateData replaces the backing list, clearHistory empties it, and both redraw
 * every row.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.HomeHistoryBean
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class SearchHistoryAdapter(
    private val context: Context,
    private val onItemClick: (Int, Int, String?) -> Unit,
    private var items: MutableList<HomeHistoryBean> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val headerType = 0
    private val itemType = 1
    private val footerType = 2

    // Header only while empty, otherwise header + items + footer
    override fun getItemCount(): Int {
        return if (items.isEmpty()) {
            1
        } else {
            items.size + 2
        }
    }

    /**
     * The order of the when branches matters. With no items the count is 1, so position 0 matches
     * both the first and the second branch, and the header wins. For example, with 3 entries the
     * count is 5: position 0 is the header, positions 1 to 3 are entries and position 4 is the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                headerType
            }
            itemCount - 1 -> {
                footerType
            }
            else -> {
                itemType
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            headerType -> HeaderHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_history_header, parent, false))
            footerType -> FooterHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_history_footer, parent, false))
            else -> ItemHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_history, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            holder.itemView.findViewById<TextView>(R.id.history_text_view).clickWithTrigger {
                // The index is position - 1 because the header takes position 0, so position 2
                // reads items[1]. The second argument is always the footer's position, which lets
                // the caller compare it against the first.
                onItemClick(position, itemCount - 1, items[position - 1]?.searchContext)
            }
            with(holder) {
                itemView.findViewById<TextView>(R.id.history_text_view).text =
                    items[position - 1]?.searchContext
            }
        } else if (holder is FooterHolder) {
            holder.itemView.findViewById<TextView>(R.id.clear_history).clickWithTrigger {
                // The footer sends an empty string, and its position equals the second argument,
                // which marks this tap as the clear action.
                onItemClick(position, itemCount - 1, "")
            }
        }
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun updateData(data: List<HomeHistoryBean>) {
        /**
         * The cast does not copy, so the caller's list becomes the backing list, and clearHistory
         * later empties that same object.
         */
        items = data as MutableList<HomeHistoryBean>
        notifyDataSetChanged()
    }

    fun clearHistory() {
        items.clear()
        notifyDataSetChanged()
    }
}
