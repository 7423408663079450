/*
 * Binds a list of SalesOrderTempItem print settings to RecyclerView rows. Each row shows a label
 * picked by printPropType, an optional select area with a summary text, and a print switch. Taps
 * are not acted on here. They go to the click callback as a ClickType plus the row position, and
 * the caller decides what to open. The switch writes isPrint straight into the bound item, so
 * currentItems always holds the edited state. replaceItems refills the list and redraws
 * everything, while updateEditable only changes whether the logo switch may be turned on.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.common.clickWithTrigger

/**
 * The adapter owns items: replaceItems clears and refills this same list instead of swapping the
 * reference, so anyone holding currentItems sees the new contents.
 */
class SalesOrderEditAdapter(private val context: Context,
                            private var editable: Boolean = false,
                            private val items: MutableList<SalesOrderTempItem> = ArrayList(),
                            private val click: (type: ClickType, position: Int) -> Unit
)
    : RecyclerView.Adapter<SalesOrderEditAdapter.ItemViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Returns the live backing list, not a copy, so switch edits to isPrint are visible through
     * it.
     */
    val currentItems get() = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_order_edit_list, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        with(holder.itemView) {
            // The callback gets the position captured at bind time, and the adapter's own list
            // decides what that position means.
            findViewById<ImageButton>(R.id.image_btn).clickWithTrigger{
                click(ClickType.IMAGE, position)
            }
            // The description text appears only for type 10 and is hidden for every other type,
            // recycled rows included.
            if (item.printPropType == 10) {
                findViewById<TextView>(R.id.tv_des).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_des).visibility = View.GONE
            }
            // Types 0 to 23 fall into exactly one of the two groups below. A value outside both
            // leaves select_layout, the label and the divider as the recycled view last had them.
            when (item.printPropType) {
                0, 1, 3, 4, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 -> {
                    findViewById<RelativeLayout>(R.id.select_layout).visibility = View.GONE
                    with(findViewById<TextView>(R.id.name_text)){
                        bindLabel(item, this)
                    }
                    // In this group only types 18 and 14 draw a divider below the row.
                    if (item.printPropType == 18 || item.printPropType == 14) {
                        findViewById<View>(R.id.v_divider).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.v_divider).visibility = View.GONE
                    }
                }
                2, 6, 7, 9, 21, 22, 23 -> {
                    findViewById<RelativeLayout>(R.id.select_layout).visibility = View.VISIBLE
                    with(findViewById<TextView>(R.id.name_text)){
                        bindLabel(item, this)
                    }
                    // In the select group the divider shows for types 2, 7 and 23.
                    if (item.printPropType == 2 || item.printPropType == 7 || item.printPropType == 23) {
                        findViewById<View>(R.id.v_divider).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.v_divider).visibility = View.GONE
                    }
                    // The select area reports a different ClickType by type: 6, 7 and 9 report
                    // SELECT, 2 and 21 report INPUT, and 22 and 23 report QRCODE.
                    findViewById<RelativeLayout>(R.id.select_layout).clickWithTrigger{
                        when (item.printPropType) {
                            6, 7, 9 -> click(ClickType.SELECT, position)
                            2, 21 -> click(ClickType.INPUT, position)
                            22, 23 -> click(ClickType.QRCODE, position)
                        }
                    }
                    when (item.printPropType) {
                        6, 7 -> {
                            // Only isNameOrNum == 1 selects the first label; 0 or any other value
                            // shows the second.
                            if (item.isNameOrNum == 1) {
                                findViewById<TextView>(R.id.tv_select_type).text = "姓名"
                            } else {
                                findViewById<TextView>(R.id.tv_select_type).text = "工号"
                            }
                        }
                        9 -> {
                            // printContentType values 0, 1 and 2 each have their own label. Any
                            // other value, such as 3 or -1, falls through to the last one.
                            when (item.printContentType) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_select_type).text = "商品货号"
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.tv_select_type).text = "商品条码"
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.tv_select_type).text = "单品货号"
                                }
                                else -> {
                                    findViewById<TextView>(R.id.tv_select_type).text = "单品条码"
                                }
                            }
                        }
                        22, 23 -> {
                            // The QR code types show only whether content has been filled in,
                            // never the content itself.
                            if (item.printContent.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tv_select_type).text = "未填写"
                            } else {
                                findViewById<TextView>(R.id.tv_select_type).text = "已填写"
                            }
                        }
                        else -> {
                            // Types 2 and 21 show printContent itself, or the not-filled label
                            // when it is null or empty.
                            if (item.printContent.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tv_select_type).text = "未填写"
                            } else {
                                findViewById<TextView>(R.id.tv_select_type).text = item.printContent
                            }
                        }
                    }
                }
            }
            // The previous row's listener is cleared before the checked state is restored, so
            // binding neither writes isPrint into any item nor reports LOGO.
            findViewById<SwitchCompat>(R.id.switch_btn).setOnCheckedChangeListener(null)
            findViewById<SwitchCompat>(R.id.switch_btn).isChecked = item.isPrint == 1
            // editable is read when the switch is toggled, not when the row is bound, so
            // updateEditable takes effect without a rebind.
            findViewById<SwitchCompat>(R.id.switch_btn).setOnCheckedChangeListener { _, isChecked ->
                // The logo can only be switched on in editable mode; otherwise the switch is reset and the caller is notified
                if (item.printPropType == 0 && !editable && isChecked) {
                    // Resetting the switch here fires this listener again with isChecked false.
                    // That call passes the guard and sets the logo item's isPrint to 0 before LOGO
                    // is reported.
                    findViewById<SwitchCompat>(R.id.switch_btn).isChecked = false
                    click(ClickType.LOGO, position)
                    return@setOnCheckedChangeListener
                }
                item.isPrint = if (isChecked) 1 else 0
            }
        }
    }

    /**
     * Replaces all rows and redraws every visible row, since notifyDataSetChanged carries no
     * per-item change information.
     */
    fun replaceItems(data: List<SalesOrderTempItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun updateEditable(value: Boolean) {
        editable = value
    }

    /**
     * Maps each printPropType from 0 to 23 to a fixed label. Any other value leaves the TextView's
     * current text untouched.
     */
    @SuppressLint("SetTextI18n")
    fun bindLabel(item: SalesOrderTempItem, textView: TextView) {
        when (item.printPropType) {
            0 -> {
                textView.setText("公司LOGO")
            }
            1 -> {
                textView.setText("公司名称")
            }
            2 -> {
                textView.setText("页眉")
            }
            3 -> {
                textView.setText("订单日期")
            }
            4 -> {
                textView.setText("门店名称")
            }
            5 -> {
                textView.setText("订单号")
            }
            6 -> {
                textView.setText("销售员")
            }
            7 -> {
                textView.setText("收银员")
            }
            8 -> {
                textView.setText("品名")
            }
            9 -> {
                textView.setText("货号信息")
            }
            10 -> {
                textView.setText("规格")
            }
            11 -> {
                textView.setText("零售价")
            }
            12 -> {
                textView.setText("折扣")
            }
            13 -> {
                textView.setText("数量")
            }
            14 -> {
                textView.setText("金额")
            }
            15 -> {
                textView.setText("原价合计")
            }
            16 -> {
                textView.setText("优惠合计")
            }
            17 -> {
                textView.setText("应付金额")
            }
            18 -> {
                textView.setText("结算方式")
            }
            19 -> {
                textView.setText("订单备注")
            }
            20 -> {
                textView.setText("打印时间")
            }
            21 -> {
                textView.setText("页脚")
            }
            22 -> {
                textView.setText("二维码1")
            }
            23 -> {
                textView.setText("二维码2")
            }
        }
    }

    /**
     * IMAGE comes from the image button, LOGO from a blocked attempt to enable the logo, and the
     * other three from the select area.
     */
    enum class ClickType {
        SELECT, INPUT, QRCODE, IMAGE, LOGO
    }

    /**
     * The holder keeps no child references, so onBindViewHolder looks up every child with
     * findViewById on each bind.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
