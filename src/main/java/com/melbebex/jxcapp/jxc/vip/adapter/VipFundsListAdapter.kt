/*
 * Shows a balance history as one list that mixes date headers with transaction rows.
 * getItemViewType picks a header for any item whose dateString is set, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it by checking the holder's class. Header rows
 * show the date and the recharge and consumption amounts, and they report taps on the date through
 * headerClick. Transaction rows show the type name, a signed fee and the creation time, and they
 * report taps through itemClick.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.balance.BalanceItem
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_vip_funds_list.view.*
import kotlinx.android.synthetic.main.item_vip_funds_list_header.view.*

class VipFundsListAdapter(
    private val context: Context,
    private val items: List<BalanceItem?>,
    val itemClick : (Int, BalanceItem?)->Unit,
    private val headerClick : (Int, TextView?)->Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class FundsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // View type codes returned by getItemViewType and compared in onCreateViewHolder; they only
    // need to differ from each other.
    private var headerViewType = 0
    private val itemViewType = 1

    // Items with a date string are shown as section headers
    override fun getItemViewType(position: Int): Int {
        // isNullOrEmpty is true for a null item or for a null or empty dateString, so such entries
        // become transaction rows, while a dateString of "x" makes a header.
        return if (items[position]?.dateString.isNullOrEmpty())
            itemViewType
        else
            headerViewType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder's class rather than on the view type; that class was fixed in
        // onCreateViewHolder from the same view type.
        if (holder is HeaderViewHolder) {
            val itemData = items[position]
            val itemView = holder.itemView

            itemView.header_date_text.text = itemData?.dateString
            itemView.header_date_text.click {
                // Passes the TextView itself along with the position, so the caller can work on
                // the date label directly.
                headerClick(holder.adapterPosition, itemView.header_date_text)
            }

            // Each amount is joined as a string after a fixed label, so its formatting comes from
            // the field value's toString.
            itemView.recharge_text.text = "充值：￥" + itemData?.rechargeAmount
            itemView.consume_text.text = "消费：￥" + itemData?.consumptionAmount
        } else if (holder is FundsViewHolder) {
            val itemData = items[position]
            val itemView = holder.itemView

            itemView.type_name_text.text = itemData?.transTypeName

            // Matching a string literal implies itemData is non-null, so fee is read without a
            // safe call. "2" shows a minus sign in dark text, "1" a plus sign in the accent
            // colour. Any other value clears money_text.
            if (itemData?.directType == "2") {
                itemView.money_text.text = "-" + itemData.fee
                itemView.money_text.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.black_font_333333
                    )
                )
            } else if (itemData?.directType == "1") {
                itemView.money_text.text = "+" + itemData.fee
                itemView.money_text.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorAccent
                    )
                )
            } else {
                itemView.money_text.text = ""
            }

            itemView.date_text.text = itemData?.createTime

            itemView.content_layout.clickWithTrigger {
                // Captures itemData from this bind, so the callback gets the item bound to this
                // row together with the holder's current adapter position.
                itemClick(holder.adapterPosition, itemData)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than headerViewType gets the transaction row layout.
        return if (viewType == headerViewType) {
            HeaderViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_vip_funds_list_header,
                    parent,
                    false
                )
            )
        } else {
            FundsViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_vip_funds_list,
                    parent,
                    false
                )
            )
        }
    }
}
