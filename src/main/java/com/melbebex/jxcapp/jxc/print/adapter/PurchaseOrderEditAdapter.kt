/*
 * Drives a RecyclerView of print-template settings rows, one per SalesOrderTempItem, each with a
 * label picked by printPropType, an optional value area and a print switch. onBindViewHolder
 * chooses the row's layout from printPropType, sets the label through setPropLabel and sends taps
 * to the owner through the click callback as a ClickType plus the row position. Switch changes go
 * through CheckedChangeListener, which writes isPrint into the item. The one exception is
 * switching type 0 on while allowLogoToggle is false, which is reverted and reported as LOGO.
 * replaceItems refills the shared list in place and redraws every row.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.item_sales_order_edit_list.view.*

class PurchaseOrderEditAdapter(
    private val context: Context,
    private var allowLogoToggle: Boolean = false,
    val list: MutableList<SalesOrderTempItem> = mutableListOf(),
    private val click: (type: ClickType, position: Int) -> Unit
) : RecyclerView.Adapter<PurchaseOrderEditAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    // Rows are recycled, so for the listed types this bind sets the visibility of name_desc_text,
    // select_layout and line every time. Otherwise a row would keep the previous item's state.
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.apply {
            val item = list[position]

            image_btn.clickWithTrigger {
                click(ClickType.IMAGE, position)
            }

            // Only type 10 shows name_desc_text. Every other type, and a null item, hides it.
            when (item?.printPropType) {
                10 -> {
                    name_desc_text.visibility = View.VISIBLE
                }
                else -> {
                    name_desc_text.visibility = View.GONE
                }
            }

            // Types in the first group show only a label. Types in the second group also show
            // select_layout with a value summary that can be tapped.
            when (item?.printPropType) {
                0, 1,
                3,
                4, 5,
                7, 8,
                10, 11,
                12, 13,
                14, 15,
                16, 17 -> {
                    select_layout.visibility = View.GONE
                    setPropLabel(item, name_text)

                    // 结算方式和供应商显示分隔线
                    if (item.printPropType == 15 || item.printPropType == 7) {
                        line.visibility = View.VISIBLE
                    } else {
                        line.visibility = View.GONE
                    }
                }
                2, 6,
                9, 18,
                19, 20 -> {
                    select_layout.visibility = View.VISIBLE
                    setPropLabel(item, name_text)

                    // 页眉和二维码2显示分隔线
                    if (item.printPropType == 2
                        || item.printPropType == 20
                    ) {
                        line.visibility = View.VISIBLE
                    } else {
                        line.visibility = View.GONE
                    }

                    // The tap action depends on the type: 6 and 9 send SELECT, 2 and 18 send
                    // INPUT, and 19 and 20 send QRCODE.
                    select_layout.clickWithTrigger {
                        when (item.printPropType) {
                            6, 9 -> {
                                // 制单人 || 货号信息
                                click(ClickType.SELECT, position)
                            }
                            2, 18 -> {
                                // 页眉/页脚
                                click(ClickType.INPUT, position)
                            }
                            19, 20 -> {
                                // 二维码
                                click(ClickType.QRCODE, position)
                            }
                        }
                    }

                    when (item.printPropType) {
                        6 -> {
                            // When isNameOrNum() returns 1 the name text is shown. Any other value
                            // shows the staff-number text.
                            content_value_text.text = if (item.isNameOrNum() == 1) "姓名" else "工号"
                        }
                        9 -> {
                            // printContentType values 0, 1 and 2 each have their own text. Any
                            // other value falls to the last text.
                            content_value_text.text = when (item.printContentType) {
                                0 -> "商品货号"
                                1 -> "商品条码"
                                2 -> "单品货号"
                                else -> "单品条码"
                            }

                        }
                        // QR content itself is never shown here, only whether it has been filled
                        // in.
                        19, 20 -> {
                            content_value_text.text =
                                if (item.printContent.isNullOrEmpty()) "未填写" else "已填写"
                        }
                        else -> {
                            // Other types show the stored content, or the not-filled text when the
                            // content is null or empty.
                            content_value_text.text =
                                if (item.printContent.isNullOrEmpty()) "未填写" else item.printContent
                        }
                    }
                }
            }

            // The old listener is cleared before isChecked is set, so binding neither writes into
            // any item nor fires a click. This row's listener is attached after it.
            switch_compat.setOnCheckedChangeListener(null)
            switch_compat.isChecked = item?.isPrint() == 1
            switch_compat
                .setOnCheckedChangeListener(
                    CheckedChangeListener(
                        this,
                        this@PurchaseOrderEditAdapter,
                        position,
                        item
                    )
                )
        }
    }

    class CheckedChangeListener(
        private val view: View,
        private val adapter: PurchaseOrderEditAdapter,
        private val position: Int,
        private val item: SalesOrderTempItem?
    ) : CompoundButton.OnCheckedChangeListener {
        /**
         * Switching the logo row (type 0) on while allowLogoToggle is false flips the switch back
         * and reports LOGO instead of saving. Setting isChecked to false here calls this listener
         * again with false, which takes the else branch and stores 0. Every other change stores 1
         * or 0 on the item.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (item?.printPropType == 0
                && !adapter.allowLogoToggle
                && isChecked
            ) {
                // 打印店铺logo提示
                view.switch_compat.isChecked = false
                adapter.click(ClickType.LOGO, position)
            } else {
                item?.setPrint(if (isChecked) 1 else 0)
            }
        }
    }

    // The listener reads adapter.allowLogoToggle when the switch changes, so rows that are already
    // bound pick up the new value without a rebind.
    fun setAllowLogoToggle(allowLogoToggle: Boolean) {
        this.allowLogoToggle = allowLogoToggle
    }

    @SuppressLint("SetTextI18n")
    fun setPropLabel(item: SalesOrderTempItem, view: TextView) {
        when (item.printPropType) {
            0 -> view.text = "公司LOGO"
            1 -> view.text = "公司名称"
            2 -> view.text = "页眉"
            3 -> view.text = "订单日期"
            4 -> view.text = "门店名称"
            5 -> view.text = "订单号"
            6 -> view.text = "制单人"
            7 -> view.text = "供应商"
            8 -> view.text = "品名"
            9 -> view.text = "货号信息"
            10 -> view.text = "规格"
            11 -> view.text = "采购价"
            12 -> view.text = "数量"
            13 -> view.text = "金额"
            14 -> view.text = "合计"
            15 -> view.text = "结算方式"
            16 -> view.text = "订单备注"
            17 -> view.text = "打印时间"
            18 -> view.text = "页脚"
            19 -> view.text = "二维码1"
            20 -> view.text = "二维码2"
        }
    }

    /**
     * 替换数据源
     * @param data
     */
    fun replaceItems(data: List<SalesOrderTempItem>) {
        // list is a public val, so it is cleared and refilled in place instead of being replaced.
        // notifyDataSetChanged then rebinds every row.
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_sales_order_edit_list, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    // Tells the click callback which action a row requested. LOGO comes from the switch listener
    // and IMAGE from image_btn.
    enum class ClickType {
        SELECT, INPUT, QRCODE, IMAGE, LOGO
    }
}
