/*
 * Builds the editable list of print fields for a purchase-return print template, where each
 * SalesOrderTempItem is one field identified by printPropType 0 to 20. onBindViewHolder sorts
 * fields into fixed ones, which show only a label and a print switch, and configurable ones, which
 * also show a select row with the current setting. Taps are forwarded to the host through onClick
 * as a ClickType plus the adapter position. The print switch writes the item's print flag through
 * CheckedListener, except when the logo is turned on while logoAllowed is false. The host supplies
 * rows through replaceItems and reads the edited flags back through getItems, which returns the
 * same list the switches change.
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
 * 采购退货单 - 编辑
 *
 */
class PurchaseOrderReturnEditAdapter(private val context: Context, private var logoAllowed: Boolean = false, private val items: MutableList<SalesOrderTempItem> = mutableListOf(), private val onClick:(type: ClickType, position: Int) -> Unit) : RecyclerView.Adapter<PurchaseOrderReturnEditAdapter.ItemViewHolder>(){

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        // Every row type reports IMAGE here, whatever its printPropType.
        holder.itemView.image_btn.clickWithTrigger{
            onClick(ClickType.IMAGE,position)
        }

        // The extra description text is shown only on the spec row, type 10.
        if (item.printPropType == 10){
            holder.itemView.name_desc_text.visibility = View.VISIBLE
        }else{
            holder.itemView.name_desc_text.visibility = View.GONE
        }

        if (item.printPropType == 0 || // 公司LOGO
            item.printPropType == 1 || // 公司名称
            item.printPropType == 3 || // 订单日期
            item.printPropType == 4 || // 门店名称
            item.printPropType == 5 || // 订单号
            item.printPropType == 7 || // 供应商
            item.printPropType == 8 || // 品名
            item.printPropType == 10 || // 规格
            item.printPropType == 11 || // 退货单价
            item.printPropType == 12 || // 数量
            item.printPropType == 13 || // 退货金额
            item.printPropType == 14 || // 退款合计
            item.printPropType == 15 || // 结算方式
            item.printPropType == 16 || // 订单备注
            item.printPropType == 17){ // 打印时间
            // Fixed fields have no setting to choose, so the select row is hidden.
            holder.itemView.select_layout.visibility = View.GONE
            setNameText(item, holder.itemView.name_text)

            // In this group, a divider line is drawn only on the supplier (7) and settlement
            // method (15) rows.
            if (item.printPropType == 15 ||
                item.printPropType == 7){
                holder.itemView.line.visibility = View.VISIBLE
            }else{
                holder.itemView.line.visibility = View.GONE
            }

        }else  if (item.printPropType == 2 || // 页眉
            item.printPropType == 6 || // 制单人
            item.printPropType == 9 || // 货号信息
            item.printPropType == 18 || // 页脚
            item.printPropType == 19 || // 二维码1
            item.printPropType == 20){ // 二维码2
            holder.itemView.select_layout.visibility = View.VISIBLE
            setNameText(item, holder.itemView.name_text)

            // Among the configurable fields, the divider appears only on the header (2) and second
            // QR code (20) rows.
            if (item.printPropType ==  2 ||
                item.printPropType ==  20 ){
                holder.itemView.line.visibility = View.VISIBLE
            }else{
                holder.itemView.line.visibility = View.GONE
            }

            // The tap is routed by type: 6 and 9 choose from options (SELECT), 2 and 18 take typed
            // text (INPUT), and 19 and 20 open QR code editing (QRCODE).
            holder.itemView.select_layout.clickWithTrigger{
                when(item.printPropType){
                    6,
                    9->{
                        onClick(ClickType.SELECT,position)
                    }
                    2,
                    18->{
                        onClick(ClickType.INPUT,position)
                    }
                    19,
                    20->{
                        onClick(ClickType.QRCODE,position)
                    }
                }
            }

            // Fills the select row's summary so the current setting is visible without opening it.
            when(item.printPropType){
                6->{
                    // When isNameOrNum() returns 1 the label is 姓名; any other value shows 工号.
                    holder.itemView.content_value_text.text =
                        if (item.isNameOrNum() == 1) "姓名" else "工号"
                }
                9->{
                    // printContentType values 0 to 2 each map to a label, and any other value
                    // falls through to 单品条码.
                    holder.itemView.content_value_text.text =
                        when(item.printContentType){
                            0->{"商品货号"}
                            1->{"商品条码"}
                            2->{"单品货号"}
                            else->{"单品条码"}
                        }
                }
                19,
                20->{
                    // QR code rows show only whether content exists, not the content itself.
                    holder.itemView.content_value_text.text =
                        if(item.printContent.isNullOrEmpty()) "未填写" else "已填写"
                }
                else ->{
                    // Header and footer rows show their text directly, or 未填写 when it is null or
                    // empty.
                    holder.itemView.content_value_text.text = if(item.printContent.isNullOrEmpty()) "未填写" else item.printContent
                }
            }
        }

        // The old listener is cleared before the state is set, so binding neither writes into any
        // item nor fires a click. This row's listener is attached after it.
        holder.itemView.switch_compat.setOnCheckedChangeListener(null)
        holder.itemView.switch_compat.isChecked = item?.isPrint() == 1
        // A new listener is built on each bind, holding this bind's position and item.
        holder.itemView.switch_compat.setOnCheckedChangeListener(CheckedListener(holder.itemView,this,position,item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_order_edit_list,parent,false))
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    // Reverts a logo switch-on that is not allowed, and otherwise stores the switch state as 1 or
    // 0 in the item.
    class CheckedListener(private val view:View ,private val adapter: PurchaseOrderReturnEditAdapter,private val position: Int,private val item:SalesOrderTempItem) :CompoundButton.OnCheckedChangeListener{
        override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
            // Example: logoAllowed is false and the user turns on the logo row. The switch is set
            // back to false, which calls this listener again with isChecked false, so the else
            // branch stores print 0. Only after that is LOGO sent to the host.
            if (item?.printPropType ==  0 && !adapter.logoAllowed && isChecked){
                view.switch_compat.isChecked = false
                adapter.onClick(ClickType.LOGO,position)
            }else{
                item?.setPrint(if (isChecked) 1 else 0)
            }
        }
    }

    // Tells the host which action a row asked for, alongside the row position.
    enum class ClickType{
        SELECT,INPUT,QRCODE,IMAGE,LOGO
    }


    // Only updates the flag; bound rows are not refreshed, and the new value is read on the next
    // switch change.
    fun setLogoAllowed(allowed: Boolean){
        logoAllowed = allowed
    }

    // The passed elements go into the adapter's own list, so later changes to the passed list do
    // not alter the rows, though the item objects are shared. The whole list is then redrawn.
    fun replaceItems(data:MutableList<SalesOrderTempItem>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    // Returns the live list that the switch listeners write into, not a copy.
    fun getItems(): MutableList<SalesOrderTempItem> = items

    @SuppressLint("SetTextI18n")
    fun setNameText(item: SalesOrderTempItem, textView: TextView){
        when(item.printPropType){
            0 -> {
                textView.text = "公司LOGO"
            }
            1 -> {
                textView.text = "公司名称"
            }
            2 -> {
                textView.text = "页眉"
            }
            3 -> {
                textView.text = "订单日期"
            }
            4 -> {
                textView.text = "门店名称"
            }
            5 -> {
                textView.text = "订单号"
            }
            6 -> {
                textView.text = "制单人"
            }
            7 -> {
                textView.text = "供应商"
            }
            8 -> {
                textView.text = "品名"
            }
            9 -> {
                textView.text = "货号信息"
            }
            10 -> {
                textView.text = "规格"
            }
            11 -> {
                textView.text = "退货单价"
            }
            12 ->{
                textView.text = "数量"
            }
            13 -> {
                textView.text = "退货金额"
            }
            14 -> {
                textView.text = "退款合计"
            }
            15 -> {
                textView.text = "结算方式"
            }
            16 -> {
                textView.text = "订单备注"
            }
            17 -> {
                textView.text = "打印时间"
            }
            18 -> {
                textView.text = "页脚"
            }
            19 -> {
                textView.text = "二维码1"
            }
            20 -> {
                textView.text = "二维码2"
            }
        }
    }


}
