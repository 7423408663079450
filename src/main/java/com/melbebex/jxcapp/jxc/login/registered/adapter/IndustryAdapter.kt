/*
 * Shows IndustryInfo rows in a RecyclerView, each with its industryName and a marker that is
 * visible only when its industryCode equals the selectedCode fixed at construction. Each row tap
 * calls itemClick with that row's position and item. replaceData swaps the whole list in place and
 * rebinds every row.
 */
package com.melbebex.jxcapp.jxc.login.registered.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.industry.IndustryInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * <pre>
 *     desc   : 行业类型适配器
 * </pre>
 */
class IndustryAdapter(
    val context: Context,
    private val selectedCode: String = "",
    private var list: MutableList<IndustryInfo> = mutableListOf(),
    private val itemClick: (position: Int, item: IndustryInfo) -> Unit
) : RecyclerView.Adapter<IndustryAdapter.IndustryViewHolder>() {

    override fun getItemCount(): Int = list.size
    override fun onBindViewHolder(holder: IndustryViewHolder, position: Int) {
        val itemBean = list[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.simple_select_name).text = itemBean.industryName
            // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
            // line up the same way.
            findViewById<ImageView>(R.id.simple_select_state).visibility =
                if (selectedCode == itemBean.industryCode) View.VISIBLE else View.INVISIBLE
            // position and itemBean are captured at bind time; they stay correct because
            // replaceData rebinds every row after changing the list.
            clickWithTrigger {
                itemClick(position, itemBean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndustryViewHolder {
        return IndustryViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_simple_select,
                parent,
                false
            )
        )
    }

    /**
     * 替换数据
     */
    fun replaceData(newData: MutableList<IndustryInfo>) {
        // The adapter keeps its own list object and refills it, rather than holding the caller's
        // list.
        this.list.clear()
        this.list.addAll(newData)
        notifyDataSetChanged()
    }

    class IndustryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
