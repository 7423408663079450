/*
 * Binds the print-template rows of a retail return receipt to a RecyclerView. Each row's
 * printPropType sets its label, whether a tappable value area and a divider line appear, and which
 * ClickType a tap reports. Taps are not handled here: they go to the constructor's click callback
 * with the row position. Each row's switch writes isPrint (1 or 0) straight into the entry in the
 * shared list, so getItems returns the edited state. Turning on the logo row while logoEnabled is
 * false is undone and reported as LOGO.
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

/**
 *  零售退货：打印项列表
 */
class SalesOrderReturnEditAdapter(
    private val context: Context,
    private var logoEnabled: Boolean = false,
    private val list: MutableList<SalesOrderTempItem> = mutableListOf(),
    private val click: (itemType: ClickType, position: Int) -> Unit
) : RecyclerView.Adapter<SalesOrderReturnEditAdapter.ViewHolder>() {

    // Adds nothing of its own; rows reach their views through the synthetic properties on
    // itemView.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Tells the click callback what kind of action a tap asks for, so the caller can pick the
    // right screen or dialog.
    enum class ClickType {
        SELECT, INPUT, QRCODE, IMAGE, LOGO;
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.apply {
            // Every row reports IMAGE for its image button, whatever its type.
            image_btn.clickWithTrigger {
                click.invoke(ClickType.IMAGE, position)
            }
            // Only type 10 shows the extra description text.
            if (item?.printPropType == 10) {
                name_desc_text.visibility = View.VISIBLE
            } else {
                name_desc_text.visibility = View.GONE
            }

            // Types in this group show just a label and the switch, with the value area hidden. Of
            // these, only type 15 draws the divider line.
            if (item?.printPropType == 0 ||
                item?.printPropType == 1 ||
                item?.printPropType == 3 ||
                item?.printPropType == 4 ||
                item?.printPropType == 5 ||
                item?.printPropType == 8 ||
                item?.printPropType == 10 ||
                item?.printPropType == 11 ||
                item?.printPropType == 12 ||
                item?.printPropType == 13 ||
                item?.printPropType == 14 ||
                item?.printPropType == 15 ||
                item?.printPropType == 16 ||
                item?.printPropType == 17
            ) {
                select_layout.visibility = View.GONE
                setItemName(item, name_text)
                if (item.printPropType == 15) {
                    line.visibility = View.VISIBLE
                } else {
                    line.visibility = View.GONE
                }
            } else if (item?.printPropType == 2 ||
                item?.printPropType == 6 ||
                item?.printPropType == 7 ||
                item?.printPropType == 9 ||
                item?.printPropType == 18 ||
                item?.printPropType == 19 ||
                item?.printPropType == 20
            ) {
                // Types in this group also show a tappable value area. The divider line is shown
                // for types 2, 7 and 20 only.
                select_layout.visibility = View.VISIBLE
                setItemName(item, name_text)
                if (item.printPropType == 2) {
                    line.visibility = View.VISIBLE
                } else if (item.printPropType == 7) {
                    line.visibility = View.VISIBLE
                } else if (item.printPropType == 20) {
                    line.visibility = View.VISIBLE
                } else {
                    line.visibility = View.GONE
                }

                // A tap is routed by type: 6, 7 and 9 report SELECT, 2 and 18 report INPUT, and 19
                // and 20 report QRCODE. For example, tapping a type 18 row calls click(INPUT,
                // position).
                select_layout.clickWithTrigger {
                    if (item?.printPropType == 6 || item?.printPropType == 7 || item?.printPropType == 9) {
                        click.invoke(ClickType.SELECT, position)
                    } else if (item?.printPropType == 2 || item?.printPropType == 18) {
                        click.invoke(ClickType.INPUT, position)
                    } else if (item?.printPropType == 19 || item?.printPropType == 20) {
                        click.invoke(ClickType.QRCODE, position)
                    }
                }
                // Types 6 and 7 show one label when isNameOrNum is 1 and the other label for any
                // other value.
                if (item.printPropType == 6 || item.printPropType == 7) {
                    content_value_text.text = if (item.isNameOrNum == 1) "姓名" else "工号"
                } else if (item.printPropType == 9) {
                    // printContentType values 0, 1 and 2 have their own labels, and any other
                    // value falls to the last label.
                    content_value_text.text = when (item.printContentType) {
                        0 -> "商品货号"
                        1 -> "商品条码"
                        2 -> "单品货号"
                        else -> "单品条码"
                    }
                } else if (item.printPropType == 19 || item.printPropType == 20) {
                    // QR code rows show only whether content is present, never the content itself.
                    content_value_text.text =
                        if (item.printContent.isNullOrEmpty()) "未填写" else "已填写"
                } else {
                    // Types 2 and 18 show their stored text, or the empty label when it is null or
                    // empty.
                    content_value_text.text =
                        if (item.printContent.isNullOrEmpty()) "未填写" else item.printContent
                }
            }
            // The old listener is cleared before isChecked is assigned, so that assignment is not
            // handled by any listener. This row's listener is attached after it.
            switch_compat.setOnCheckedChangeListener(null)
            // Only isPrint == 1 turns the switch on; any other value, or a null item, leaves it
            // off.
            switch_compat.isChecked = item?.isPrint == 1
            // The listener keeps the position and item bound here, so a later toggle updates this
            // row's entry.
            switch_compat.setOnCheckedChangeListener(CheckedChangeListener(this, this@SalesOrderReturnEditAdapter, position, item))
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_sales_order_edit_list, p0, false)
        return ViewHolder(view)
    }

    /**
     * @param item SalesOrderTempItem
     * @param view TextView
     * 设置item名称
     */
    @SuppressLint("SetTextI18n")
    private fun setItemName(item: SalesOrderTempItem, view: TextView) {
        // Types outside 0 to 20 leave the TextView's current text unchanged.
        when (item.printPropType) {
            0 -> view.text = "公司LOGO"
            1 -> view.text = "公司名称"
            2 -> view.text = "页眉"
            3 -> view.text = "订单日期"
            4 -> view.text = "门店名称"
            5 -> view.text = "订单号"
            6 -> view.text = "销售员"
            7 -> view.text = "制单人"
            8 -> view.text = "品名"
            9 -> view.text = "货号信息"
            10 -> view.text = "规格"
            11 -> view.text = "退货价"
            12 -> view.text = "数量"
            13 -> view.text = "退货金额"
            14 -> view.text = "退款合计"
            15 -> view.text = "结算方式"
            16 -> view.text = "订单备注"
            17 -> view.text = "打印时间"
            18 -> view.text = "页脚"
            19 -> view.text = "二维码1"
            20 -> view.text = "二维码2"
            else -> {
            }
        }
    }

    // Only stores the flag. No rows are rebound; the logo switch reads the flag on its next
    // toggle.
    fun setLogoEnabled(enabled: Boolean) {
        logoEnabled = enabled
    }

    // Refills the same list object rather than replacing it, then refreshes every row.
    fun setItems(data: List<SalesOrderTempItem>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    // Returns the adapter's own backing list, so it already holds the isPrint values set by the
    // switches.
    fun getItems(): List<SalesOrderTempItem> = list

    class CheckedChangeListener(
        private val view: View, private val adapter: SalesOrderReturnEditAdapter,
        private val position: Int,
        private val item: SalesOrderTempItem?
    ) : CompoundButton.OnCheckedChangeListener {

        /**
         * If the logo switch is turned on while logoEnabled is false, setting it back to false
         * calls this listener again with isChecked false. That nested call stores isPrint = 0, and
         * then LOGO is reported.
         */
        override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
            if (item?.printPropType == 0
            ) {
                // logo
                if (!adapter.logoEnabled && isChecked) {
                    view.switch_compat.isChecked = false
                    adapter.click.invoke(
                        ClickType.LOGO,
                        position
                    )
                } else {
                    // Reached when the logo is enabled or the switch is turned off, so the choice
                    // is stored directly.
                    item.isPrint = if (isChecked) 1 else 0
                }
            } else
                item?.isPrint = if (isChecked) 1 else 0
        }
    }
}
