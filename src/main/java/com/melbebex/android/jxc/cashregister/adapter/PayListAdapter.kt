/*
 * Shows payment accounts as a single-choice list, with each row's icon picked by payType and its
 * checkbox ticked only at selectedPosition. A row tap sends payType, the item and the editable
 * flag to itemClick, then stores the tapped position and redraws the list after a short delay.
 * replaceData, setBalance and setEditable each store new state and redraw every row. Only the
 * payType 6 row shows the balance, and it shows the recharge view when editable is true.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.clickWithTrigger

/**
 * @Description 付款方式列表
 */

class PayListAdapter(
    private val context: Context,
    private var payList: MutableList<NewPayInfo?> = mutableListOf(),
    private val itemClick: (Int?, NewPayInfo?, Boolean) -> Unit
) :
    RecyclerView.Adapter<PayListAdapter.PayListViewHolder>() {
    /**
     * Index of the ticked row, where -1 means no row is ticked. replaceData does not reset it, so
     * the same index stays ticked after new data arrives.
     */
    private var selectedPosition = -1
    /**
     * Sent with every row tap, and it decides whether the payType 6 row shows its recharge view.
     */
    private var editable: Boolean = false

    /**
     * Shown on the payType 6 row with two decimals inside full-width brackets, so 12.5 is shown as
     * （12.50）.
     */
    private var balance: Double? = 0.0

    class PayListViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = payList.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: PayListViewHolder, position: Int) {
        val newPayInfo = payList[position]
        val payType = newPayInfo?.payType
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.text_pay_type_name).apply {
            this.text = newPayInfo?.accountName
            when (payType) {
                1 -> {
                    this@apply.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        itemView.context.getDrawable(R.mipmap.account_cash),
                        null, null, null
                    )
                }
                2 -> {
                    this@apply.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        itemView.context.getDrawable(R.mipmap.account_card),
                        null, null, null
                    )
                }
                3 -> {
                    this@apply.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        itemView.context.getDrawable(R.mipmap.account_alipay),
                        null, null, null
                    )
                }
                4 -> {
                    this@apply.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        itemView.context.getDrawable(R.mipmap.account_wechat),
                        null, null, null
                    )
                }
                6 -> {
                    this@apply.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        itemView.context.getDrawable(R.mipmap.account_balance),
                        null, null, null
                    )
                    itemView.findViewById<TextView>(R.id.text_balance).text =
                        "（${String.format("%.2f", balance)}）"
                }
            }
        }
        // Balance and recharge views only apply to the stored-balance pay type
        if (payType == 6) {
            itemView.findViewById<TextView>(R.id.text_balance).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.text_recharge).visibility =
                if (editable) View.VISIBLE else View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.text_balance).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.text_recharge).visibility = View.GONE
        }
        // Set on every bind because rows are recycled and would otherwise keep the tick of an
        // earlier item.
        itemView.findViewById<CheckBox>(R.id.cb_select).isChecked =
            selectedPosition == position

        with(itemView.findViewById<LinearLayout>(R.id.root_layout)) {
            clickWithTrigger {
                itemClick.invoke(payType, newPayInfo, editable)
                // adapterPosition is read when the row is tapped rather than taken from the bound
                // position, so the stored index matches where the row is in the list now.
                selectedPosition = viewHolder.adapterPosition
                // The redraw is posted 200 ms later on the row view, so the new tick appears after
                // itemClick has already run.
                postDelayed({ notifyDataSetChanged() }, 200)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PayListViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_pay_bill_type_list, viewGroup, false)
        return PayListViewHolder(itemView)
    }

    /**
     * 列表刷新
     */
    fun replaceData(data: List<NewPayInfo?>) {
        payList.clear()
        // Keeps only items whose accountName is non-null and does not contain the filter text. A
        // null item or null name makes the ?. chain yield null, and null == false is false, so the
        // item is dropped.
        payList.addAll(data.filter { it?.accountName?.contains("其他") == false })
        notifyDataSetChanged()
    }

    fun setBalance(balance: Double?) {
        this.balance = balance
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }
}
