/*
 * Lists the print properties of a template as rows with a print switch and reports taps to the
 * caller. onBindViewHolder picks the row's look from printPropType: one group shows only the
 * switch, and another also shows a value area whose tap sends SELECT, INPUT or QRCODE through
 * click with the row position. Toggling the switch writes isPrint straight into the bound item.
 * Turning on type 0 while editable is false is the exception: it is refused and reported as LOGO.
 * replaceData refills the constructor's list in place and redraws all rows.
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
 * editable is read only when a switch is toggled, so changing it affects rows that are already
 * bound without a rebind. click receives the kind of tap and the bound position.
 */
class PurchaseOrderEditAdapter(val context: Context, var editable: Boolean = false, val list: MutableList<SalesOrderTempItem> = mutableListOf(), val click: (ClickType, Int) -> Unit) :
    RecyclerView.Adapter<PurchaseOrderEditAdapter.PurchaseOrderViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: PurchaseOrderViewHolder, position: Int) {
        val item = list[position]
        // Every row reports IMAGE from its image button, whatever its printPropType.
        viewHolder.itemView.findViewById<ImageButton>(R.id.image_btn).clickWithTrigger {
            click.invoke(ClickType.IMAGE, position)
        }
        // The hint line is shown for printPropType 10 and hidden for every other value, since both
        // branches set it.
        if (item?.printPropType == 10) {
            viewHolder.itemView.findViewById<TextView>(R.id.hint_text).visibility =
                View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.hint_text).visibility =
                View.GONE
        }

        when {
            // Properties that only have a print switch
            listOf(
                0,
                1,
                3,
                4,
                5,
                7,
                8,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                17
            ).contains(item?.printPropType) -> {
                // Switch-only types hide the value area. Types in neither list match no branch, so
                // select_layout, name_text and indicator_view are not set for them.
                viewHolder.itemView.findViewById<RelativeLayout>(
                    R.id.select_layout
                ).visibility = View.GONE
                val propLabel = viewHolder.itemView.findViewById<TextView>(R.id.name_text)
                setPropLabel(item, propLabel)
                // In this group the indicator is shown for types 15 and 7 and hidden for the rest.
                if (item.printPropType == 15) {
                    viewHolder.itemView.findViewById<View>(R.id.indicator_view).visibility = View.VISIBLE
                } else if (item.printPropType == 7) {
                    viewHolder.itemView.findViewById<View>(R.id.indicator_view).visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.findViewById<View>(R.id.indicator_view).visibility = View.GONE
                }
            }
            // Properties that also have a selectable or editable value
            listOf(
                2,
                6,
                9,
                18,
                19,
                20
            ).contains(item?.printPropType) -> {
                viewHolder.itemView.findViewById<RelativeLayout>(
                    R.id.select_layout
                ).visibility = View.VISIBLE
                val propLabel = viewHolder.itemView.findViewById<TextView>(R.id.name_text)
                setPropLabel(item, propLabel)
                // In this group the indicator is shown only for types 2 and 20.
                if (item.printPropType == 2) {
                    viewHolder.itemView.findViewById<View>(R.id.indicator_view).visibility = View.VISIBLE
                } else if (item.printPropType == 20) {
                    viewHolder.itemView.findViewById<View>(R.id.indicator_view).visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.findViewById<View>(R.id.indicator_view).visibility = View.GONE
                }
                // The tap type follows printPropType: 6 and 9 send SELECT, 2 and 18 send INPUT,
                // and 19 and 20 send QRCODE, each with the bound position.
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.select_layout).clickWithTrigger {
                    when (item.printPropType) {
                        6,
                        9 -> {
                            click.invoke(ClickType.SELECT, position)
                        }
                        2,
                        18 -> {
                            click.invoke(ClickType.INPUT, position)
                        }
                        19,
                        20 -> {
                            click.invoke(ClickType.QRCODE, position)
                        }
                    }
                }
                if (item.printPropType == 6) {
                    // isNameOrNum of 1 shows "姓名"; any other value shows "工号".
                    viewHolder.itemView.findViewById<TextView>(R.id.content_text).text = if(item.isNameOrNum == 1) "姓名" else "工号"
                }
                else if (item.printPropType == 9) {
                    // printContentType 0, 1 and 2 each map to their own text; any other value,
                    // such as 3, falls to the last one.
                    viewHolder.itemView.findViewById<TextView>(R.id.content_text).text =
                        when (item.printContentType) {
                            0 -> "商品货号"
                            1 -> "商品条码"
                            2 -> "单品货号"
                            else -> "单品条码"
                        }
                } else {
                    // Types 2, 18, 19 and 20 reach here. For 19 and 20 the row shows only whether
                    // printContent is empty, not the content itself. For 2 and 18 a non-empty
                    // printContent is shown as it is, and null or empty shows 未填写.
                    viewHolder.itemView.findViewById<TextView>(R.id.content_text).text =
                        item.printContent?.let {
                            if (item.printPropType == 19 || item.printPropType == 20) {
                                if (!item.printContent.isNullOrEmpty()) "已填写" else "未填写"
                            } else if (it.isNotEmpty()) it else "未填写"
                        } ?: "未填写"
                }
            }
        }

        // The listener is cleared before isChecked is set, so a recycled row's old listener
        // cannot write into another item, and the new listener is attached only after the stored
        // state is applied.
        viewHolder.itemView.findViewById<SwitchCompat>(R.id.print_switch).setOnCheckedChangeListener(null)
        // Only isPrint == 1 checks the switch; 0 or any other value leaves it off.
        viewHolder.itemView.findViewById<SwitchCompat>(R.id.print_switch).isChecked =
            item?.isPrint == 1
        // Turning on type 0 while editable is false is refused and reported as LOGO. Every other
        // change is stored as 1 or 0.
        viewHolder.itemView.findViewById<SwitchCompat>(R.id.print_switch).setOnCheckedChangeListener { _, b ->
            if (item?.printPropType == 0 && !editable && b) {
                // Setting isChecked to false here runs this listener again with b false. That call
                // takes the else branch and stores isPrint 0 before LOGO is sent.
                viewHolder.itemView.findViewById<SwitchCompat>(
                    R.id.print_switch
                ).isChecked = false
                click.invoke(ClickType.LOGO, position)
            } else {
                val print = if (b) 1 else 0
                // The value goes into the item object itself with no notify, so the caller reads
                // it back from the list.
                item?.isPrint = print
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseOrderViewHolder {
        return PurchaseOrderViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.item_purchase_order_edit_list,
                    parent,
                    false
                )
        )
    }

    /**
     * Clears and refills the list passed to the constructor, so a caller holding that list sees
     * the same contents.
     */
    fun replaceData(data: List<SalesOrderTempItem>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    class PurchaseOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Sets the row title for types 0 to 20; any other value leaves propLabel's text unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun setPropLabel(item: SalesOrderTempItem, propLabel: TextView) {

        when (item.printPropType) {
            0 -> propLabel.text = "公司LOGO"
            1 -> propLabel.text = "公司名称"
            2 -> propLabel.text = "页眉"
            3 -> propLabel.text = "订单日期"
            4 -> propLabel.text = "门店名称"
            5 -> propLabel.text = "订单号"
            6 -> propLabel.text = "制单人"
            7 -> propLabel.text = "供应商"
            8 -> propLabel.text = "品名"
            9 -> propLabel.text = "货号信息"
            10 -> propLabel.text = "规格"
            11 -> propLabel.text = "采购价"
            12 -> propLabel.text = "数量"
            13 -> propLabel.text = "金额"
            14 -> propLabel.text = "合计"
            15 -> propLabel.text = "结算方式"
            16 -> propLabel.text = "订单备注"
            17 -> propLabel.text = "打印时间"
            18 -> propLabel.text = "页脚"
            19 -> propLabel.text = "二维码1"
            20 -> propLabel.text = "二维码2"
        }

    }

    /**
     * Kinds of tap passed to click: IMAGE comes from the image button, LOGO from the refused logo
     * switch, and the other three from the value area.
     */
    enum class ClickType {
        SELECT,
        INPUT,
        QRCODE,
        IMAGE,
        LOGO
    }
}
