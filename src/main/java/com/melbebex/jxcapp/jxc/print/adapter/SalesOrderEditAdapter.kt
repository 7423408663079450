/*
 * Drives a RecyclerView list for editing a sales-order print template. Each SalesOrderTempItem row
 * gets a label chosen by its printPropType and a print on/off switch. Some types also get a
 * tappable selector, whose taps go to mOnItemClick with a ClickType and the row position. Switch
 * changes are written into the item's isPrint field, so the list from getItems carries the user's
 * choices. While mLogoPrint is false, turning on the type 0 row is refused. replaceItems swaps the
 * whole data set.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_sales_order_edit_list.view.*

class SalesOrderEditAdapter(
    private val context: Context,
    private var mLogoPrint: Boolean = false,
    private val mItems: MutableList<SalesOrderTempItem?> = mutableListOf(),
    private val mOnItemClick: (ClickType, Int) -> Unit
) : RecyclerView.Adapter<SalesOrderEditAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mItems.size
    }

    // Holds the position and item from the bind that created it; onBindViewHolder installs a new
    // one on every bind, so it always matches the row's current item.
    private class CheckedChangeListener(
        private val mView: View,
        private val mAdapter: SalesOrderEditAdapter,
        private val mPosition: Int,
        private val item: SalesOrderTempItem?
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            /// 未允许打印LOGO时取消选中，并回调LOGO点击
            if (item?.printPropType == 0 && !mAdapter.mLogoPrint && isChecked) {
                // Resetting the switch calls this listener again with isChecked false, which falls
                // to the else branch and stores isPrint 0, so the logo item stays off.
                mView.findViewById<SwitchCompat>(R.id.switch_compat).isChecked = false
                // Lets the host react to the refused toggle; it can call setLogoEnabled so that a
                // later toggle is accepted.
                mAdapter.mOnItemClick.invoke(ClickType.LOGO, mPosition)
            } else {
                // A null item ignores the toggle, leaving only the switch's visual state changed.
                item?.isPrint = if (isChecked) 1 else 0
            }
        }
    }

    // The old listener is cleared before isChecked is set, so restoring the state runs no
    // listener: a LOGO item with isPrint 1 stays on while the logo is disabled, and no LOGO
    // callback fires during binding.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // mItems may hold nulls; a null item matches none of the type checks below, so only the
        // description visibility and the switch (set off) are updated.
        val item = mItems[position]

        // 选择图片
        holder.itemView.image_btn.clickWithTrigger(onClick = {
            mOnItemClick.invoke(ClickType.IMAGE, position)
        })

        /// 规格项显示描述文字
        if (item?.printPropType == 10) {
            holder.itemView.name_desc_text.visibility = View.VISIBLE
        } else {
            holder.itemView.name_desc_text.visibility = View.GONE
        }
        // These types are display-only rows: the selector is hidden and only the label and divider
        // are set.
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
            item?.printPropType == 17 ||
            item?.printPropType == 18 ||
            item?.printPropType == 19 ||
            item?.printPropType == 20
        ) {
            holder.itemView.select_layout.visibility = View.GONE
            /// 设置控件显示内容
            bindPropLabel(item, holder.itemView.name_text)

            // A divider is drawn below the rows of types 14 and 18.
            if (item?.printPropType == 18
                || item?.printPropType == 14) {
                holder.itemView.line.visibility = View.VISIBLE
            } else {
                holder.itemView.line.visibility = View.GONE
            }
        } else if (
            item?.printPropType == 2 ||
            item?.printPropType == 6 ||
            item?.printPropType == 7 ||
            item?.printPropType == 9 ||
            item?.printPropType == 21 ||
            item?.printPropType == 22 ||
            item?.printPropType == 23
        ) {
            // Types 2, 6, 7, 9, 21, 22 and 23 show the selector; a matching printPropType implies
            // item is non-null, which allows item. without ?. in this branch.
            holder.itemView.select_layout.visibility = View.VISIBLE
            /// 设置控件显示内容
            bindPropLabel(item, holder.itemView.name_text)

            // In this group, the divider follows types 2, 7 and 23.
            if (item.printPropType == 2 || item.printPropType == 7 || item.printPropType == 23) {
                holder.itemView.line.visibility = View.VISIBLE
            } else {
                holder.itemView.line.visibility = View.GONE
            }

            /// 选择框 和 二维码点击
            holder.itemView.select_layout.clickWithTrigger {
                // Each selector type maps to one callback: 6, 7 and 9 give SELECT, 2 and 21 give
                // INPUT, 22 and 23 give QRCODE.
                if (item.printPropType == 6 || item.printPropType == 7 || item.printPropType == 9) {
                    /// 下拉复选框点击
                    mOnItemClick.invoke(ClickType.SELECT, position)
                } else if (item.printPropType == 2 || item.printPropType == 21) {
                    /// 文字输入标签 点击
                    mOnItemClick.invoke(ClickType.INPUT, position)
                } else if (item.printPropType == 22 || item.printPropType == 23) {
                    /// 标签扫描点击
                    mOnItemClick.invoke(ClickType.QRCODE, position)
                }
            }

            /// 显示内容
            if (item.printPropType == 6 || item.printPropType == 7) {
                // isNameOrNum 1 picks the first label; any other value, including 0, picks the
                // second.
                holder.itemView.content_value_text.text = if (item.isNameOrNum == 1) "姓名" else "工号"
            } else if (item.printPropType == 9) {
                // printContentType 0, 1 and 2 each pick a label; every other value falls to the
                // last one.
                holder.itemView.content_value_text.text = when (item.printContentType) {
                    0 -> "商品货号"
                    1 -> "商品条码"
                    2->"单品货号"
                    else->"单品条码"
                }
            } else if (item.printPropType == 22 || item.printPropType == 23) {
                // QR rows show only a filled or unfilled status, never the stored content.
                holder.itemView.content_value_text.text = if (item.printContent.isNullOrEmpty()) "未填写" else "已填写"
            } else {
                // Text rows show the content itself, or the placeholder when it is null or empty.
                holder.itemView.content_value_text.text = if (item.printContent.isNullOrEmpty()) "未填写" else item.printContent
            }
        }

        /// 是否选中
        holder.itemView.switch_compat.setOnCheckedChangeListener(null)
        holder.itemView.switch_compat.isChecked = item?.isPrint == 1
        /// 切换按钮
        holder.itemView.switch_compat.setOnCheckedChangeListener(CheckedChangeListener(holder.itemView, this, position, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sales_order_edit_list, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Returns the adapter's own backing list, so changes made through it reach the adapter without
    // any notify call.
    fun getItems(): MutableList<SalesOrderTempItem?> {
        return mItems
    }

    @SuppressLint("SetTextI18n")
    fun bindPropLabel(item: SalesOrderTempItem?, tv: TextView) {
        // A null item or a type outside 0–23 leaves the TextView's previous text in place.
        when (item?.printPropType) {
            0 -> tv.text = "公司LOGO"
            1 -> tv.text = "公司名称"
            2 -> tv.text = "页眉"
            3 -> tv.text = "订单日期"
            4 -> tv.text = "门店名称"
            5 -> tv.text = "订单号"
            6 -> tv.text = "销售员"
            7 -> tv.text = "收银员"
            8 -> tv.text = "品名"
            9 -> tv.text = "货号信息"
            10 -> tv.text = "规格"
            11 -> tv.text = "零售价"
            12 -> tv.text = "折扣"
            13 -> tv.text = "数量"
            14 -> tv.text = "金额"
            15 -> tv.text = "原价合计"
            16 -> tv.text = "优惠合计"
            17 -> tv.text = "应付金额"
            18 -> tv.text = "结算方式"
            19 -> tv.text = "订单备注"
            20 -> tv.text = "打印时间"
            21 -> tv.text = "页脚"
            22 -> tv.text = "二维码1"
            23 -> tv.text = "二维码2"
        }
    }

    /**
     * logo打印状态设置
     */
    fun setLogoEnabled(value: Boolean) {
        // Visible rows are not rebound; only toggles made after this call see the new value.
        mLogoPrint = value
    }

    /**
     * 设置新的数据
     */
    fun replaceItems(data: MutableList<SalesOrderTempItem?>) {
        // Copies the elements into the adapter's own list, so later changes to data itself do not
        // reach the adapter; notifyDataSetChanged then rebinds every visible row.
        mItems.clear()
        mItems.addAll(data)
        //通知数据已经改变
        notifyDataSetChanged()
    }

    /**
     * 销售单编辑列表item 点击回调
     */
    enum class ClickType {
        /**
         * Tells the host which control was tapped; LOGO is sent only when a logo toggle is
         * refused.
         */
        SELECT, INPUT, QRCODE, IMAGE, LOGO
    }
}
