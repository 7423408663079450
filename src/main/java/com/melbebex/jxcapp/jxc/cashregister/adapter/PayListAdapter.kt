/*
 * Shows the payment accounts as a list with one checkable row, choosing each row's icon by pay
 * type and showing the balance and an optional status label on the balance row. replaceData fills
 * the list, while setBalance and setShowBalanceStatus change shared display state; each of these
 * redraws every row. A row tap sends the account to the caller, stores that row as checked and
 * redraws after a short delay.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_pay_bill_type_list.view.*

class PayListAdapter(
    private val context: Context,
    private val payList: MutableList<NewPayInfo> = mutableListOf(),
    private val itemClick: (Int?, NewPayInfo?, Boolean) -> Unit
) : RecyclerView.Adapter<PayListAdapter.PayListViewHolder>() {

    // Index of the checked row; NO_POSITION means none is checked. replaceData does not reset it,
    // so after new data the same index stays checked.
    private var selectedPosition = RecyclerView.NO_POSITION
    // Shows the status label on the balance row and is also passed to the click callback as its
    // third argument.
    private var showBalanceStatus = false
    private var balance: Double? = 0.0

    override fun getItemCount(): Int {
        return payList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayListViewHolder {
        return PayListViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_pay_bill_type_list, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PayListViewHolder, i: Int) {
        val item = payList[i]
        val accountType = item?.payType
        holder.itemView.name_text.text = item?.accountName
        // pay types: 1 cash, 2 bank card, 3 Alipay, 4 WeChat, 6 account balance
        when (accountType) {
            1 -> {
                holder.itemView.name_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    holder.itemView.context.getDrawable(R.mipmap.account_cash), null, null, null
                )
            }
            2 -> {
                holder.itemView.name_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    holder.itemView.context.getDrawable(R.mipmap.account_card),
                    null,
                    null,
                    null
                )
            }
            3 -> {
                holder.itemView.name_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    holder.itemView.context.getDrawable(R.mipmap.account_alipay),
                    null,
                    null,
                    null
                )
            }
            4 -> {
                holder.itemView.name_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    holder.itemView.context.getDrawable(R.mipmap.account_wechat),
                    null,
                    null,
                    null
                )
            }
            6 -> {
                holder.itemView.name_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    holder.itemView.context.getDrawable(R.mipmap.account_balance),
                    null,
                    null,
                    null
                )
                // The balance is shown to two decimals inside full-width brackets, e.g. 12.5
                // becomes （12.50）. Only the balance row sets this text; other rows hide the view
                // below, so leftover text in a recycled view is never seen.
                holder.itemView.balance_text.text = "（" + String.format("%.2f", balance) + "）"
            }
        }

        // Visibility is set in both branches because views are recycled; a reused row would
        // otherwise keep another row's balance views.
        if (accountType == 6) {
            holder.itemView.balance_text.visibility = View.VISIBLE
            holder.itemView.balance_status_text.visibility =
                if (showBalanceStatus) View.VISIBLE else View.GONE
        } else {
            holder.itemView.balance_text.visibility = View.GONE
            holder.itemView.balance_status_text.visibility = View.GONE
        }

        // At most one row is checked, because each bind compares its own index with the single
        // stored position.
        holder.itemView.check_box.isChecked = selectedPosition == i

        // The callback runs before the position is stored; the full redraw 200 ms later moves the
        // check mark to the tapped row.
        holder.itemView.root_layout.clickWithTrigger {
            itemClick(accountType, item, showBalanceStatus)
            selectedPosition = holder.adapterPosition
            holder.itemView.root_layout.postDelayed({
                notifyDataSetChanged()
            }, 200)
        }
    }

    fun setBalance(mBalance: Double?) {
        balance = mBalance
        notifyDataSetChanged()
    }

    fun setShowBalanceStatus(isShow: Boolean) {
        showBalanceStatus = isShow
        notifyDataSetChanged()
    }

    // Drops every account whose name contains the given text. Accounts with a null name are
    // dropped too, because a null result does not equal false. The constructor's list is cleared
    // and refilled in place.
    fun replaceData(data: List<NewPayInfo>) {
        val list = data.filter {
            it?.accountName?.contains("其他") == false
        }
        payList.clear()
        payList.addAll(list)
        notifyDataSetChanged()
    }

    class PayListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
