/*
 * Shows a funds-flow list in which each BalanceItem is drawn either as a date header or as a
 * transaction row, all taken from one flat list in display order. getItemViewType decides the type
 * from the item's dateString, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then branches on the holder's class to fill it in. A tap on a header's date
 * passes the position and that TextView to headerClick. A tap on a row passes the position and the
 * item to itemClick.
 */
package com.melbebex.android.jxc.vip.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.balance.BalanceItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_vip_funds_list.view.*
import kotlinx.android.synthetic.main.item_vip_funds_list_header.view.*
import androidx.core.content.ContextCompat

//资金流水列表数据适配器
class VipFundsListAdapter(
    private val context: Context,
    private val list: List<BalanceItem>,
    val itemClick: (Int, BalanceItem) -> Unit,
    private val headerClick: (Int, TextView) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //头部
    private val headerType = 0
    //列表项
    private val itemType = 1
    //列表长度
    override fun getItemCount(): Int {
        return list.size
    }

    //带日期的项显示为头部
    override fun getItemViewType(position: Int): Int {
        // An item with a null or empty dateString becomes a row (type 1), and any other item
        // becomes a header (type 0). For example, dateString "" gives a row.
        val data = list[position]?.dateString
        return if (data.isNullOrEmpty()) {
            itemType
        } else {
            headerType
        }
    }

    /**
     * 绑定数据到ViewHolder
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class always matches the view type chosen in onCreateViewHolder, so checking
        // the class selects the same branch as the type would.
        if (holder is HeaderViewHolder) {
            val item = list[position]
            holder.itemView.run {
                header_date_text.text = item?.dateString
                header_date_text.click {
                    // The date TextView itself is passed along with the position, so the callback
                    // receives the view that was tapped.
                    headerClick.invoke(holder.adapterPosition, header_date_text)
                }
                // The recharge and consumption amounts are inserted into the text as they are,
                // after the currency sign, with no formatting.
                headerRecharge.text = "充值：￥${item?.rechargeAmount}"
                headerExpend.text = "消费：￥${item?.consumptionAmount}"
            }
        } else if (holder is ItemViewHolder) {
            val item = list[position]
            holder.itemView.run {
                type_name_text.text = item?.transTypeName
                // A directType of "2" shows the fee with a minus sign in the dark font colour. A
                // directType of "1" shows it with a plus sign in the accent colour. Any other
                // value clears the text.
                when (item?.directType) {
                    "2" -> {
                        // The fee keeps its own text and only gains a sign. For example, fee
                        // "12.50" with directType "2" shows "-12.50".
                        fee.text = "-${item.fee}"
                        fee.setTextColor(ContextCompat.getColor(this.context, R.color.black_font_333333))
                    }
                    "1" -> {
                        fee.text = "+${item.fee}"
                        fee.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent))
                    }
                    else -> fee.text = ""
                }

                orderCreateTime.text = item?.createTime
                // The captured item is the one bound here, while the position is read when the tap
                // happens.
                content_layout.clickWithTrigger {
                    itemClick.invoke(holder.adapterPosition, item)
                }
            }
        }
    }

    /**
     *  返回ViewHolder
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType 0 inflates the header layout. Every other value inflates the transaction row
        // layout.
        return if (viewType == headerType) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_vip_funds_list_header,
                parent, false
            )
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_vip_funds_list,
                parent, false
            )
            ItemViewHolder(view)
        }

    }

    /**
     * ViewHolder
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Both holder classes are empty, and their child views are reached through the synthetic
     * accessors on itemView.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
