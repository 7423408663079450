/*
 * Binds the mutable list of print-template items to rows of a RecyclerView, where each item's
 * printPropType decides the row's title, divider, optional section header, tap behaviour and
 * content summary. Taps on a row's image button, select area and print switch are passed to
 * clickListener as a ClickType plus the adapter position captured when the row was bound. The
 * print switch writes isPrint straight into the shared items list, and reads the locked flag at
 * the moment it is toggled rather than at bind time. replaceItems refills the same list in place
 * and then redraws every row.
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
import res.ViewIds
import util.DensityUtil

/**
 * 换货单打印模板自定义列表Adapter
 *
 */
class SalesExchangeOrderEditAdapter(
        val context: Context, var locked: Boolean = false,
        val items: MutableList<SalesOrderTempItem> = mutableListOf(),
        private val clickListener: (ClickType, Int) -> Unit) :
        RecyclerView.Adapter<SalesExchangeOrderEditAdapter.ItemViewHolder>() {

    /**
     * The count follows the items list itself, so edits that replaceItems makes to that list show
     * up here.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows are recycled, so each visibility is set both ways for every type; otherwise a row would
     * keep the state left by an earlier item.
     */
    override fun onBindViewHolder(holder: SalesExchangeOrderEditAdapter.ItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.apply {
            // The lambda captures this bind's position, so a recycled row reports the index of the
            // item it now shows.
            findViewById<ImageButton>(ViewIds.image_btn).clickWithTrigger {
                clickListener(ClickType.IMAGE, position)
            }
            // Types 12 and 20 are both titled "规格" by setColumnTitle, one in the return section
            // and one in the sales section, and both show the spec tip.
            if (item?.printPropType == 12 || item?.printPropType == 20) {
                findViewById<TextView>(ViewIds.spec_tip_text).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(ViewIds.spec_tip_text).visibility = View.GONE
            }
            // 一般列表属性项
            val switchList = arrayOf(0, 1, 3, 4, 5, 17, 8, 9, 10, 12, 13, 14, 15, 16, 18, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34)
            // Types in neither this array nor the jump array below skip both branches, so only the
            // spec tip and the switch are rebound for them.
            if (switchList.contains(item?.printPropType)) {
                findViewById<RelativeLayout>(ViewIds.select_layout).visibility = View.GONE
                findViewById<TextView>(ViewIds.name_text).apply {
                    setColumnTitle(item, this)
                }
                //可见性控制
                when (item.printPropType) {
                    // A divider follows type 34 (print time), 16 (return total) and 27 (amount
                    // payable).
                    34 -> findViewById<View>(ViewIds.divider_view).visibility = View.VISIBLE
                    16 -> findViewById<View>(ViewIds.divider_view).visibility = View.VISIBLE
                    27 -> findViewById<View>(ViewIds.divider_view).visibility = View.VISIBLE
                    else -> findViewById<View>(ViewIds.divider_view).visibility = View.GONE
                }
                // The height is set even when the divider is GONE. Type 27 gets the 15f value and
                // every other type gets 5f, each converted through DensityUtil.blockSize with the
                // row's context.
                if (item.printPropType != 27) {
                    findViewById<View>(ViewIds.divider_view).layoutParams.height = DensityUtil.blockSize(holder.itemView.context, 5f)
                } else {
                    findViewById<View>(ViewIds.divider_view).layoutParams.height = DensityUtil.blockSize(holder.itemView.context, 15f)
                }
                // 仅打印 退货信息/销售信息 显示文字
                if (item.printPropType == 17) {
                    // 退货信息
                    findViewById<TextView>(ViewIds.section_title_text).visibility = View.VISIBLE
                    // Type 17 opens the return block with a "退货信息" header above its "退货订单号" title,
                    // and type 30 does the same for the sales block.
                    findViewById<TextView>(ViewIds.section_title_text).text = "退货信息"
                } else if (item.printPropType == 30) {
                    // 销售信息
                    findViewById<TextView>(ViewIds.section_title_text).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.section_title_text).text = "销售信息"
                } else {
                    findViewById<TextView>(ViewIds.section_title_text).visibility = View.GONE
                }
            } else if (arrayOf(2, 6, 7, 11, 19, 35, 36, 37).contains(item?.printPropType)) {
                // 跳转列表属性项
                findViewById<TextView>(ViewIds.section_title_text).visibility = View.GONE
                // Jump rows show the select area, whose tap is routed by type just below.
                findViewById<RelativeLayout>(ViewIds.select_layout).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.name_text).apply {
                    setColumnTitle(item, this)
                }
                when (item.printPropType) {
                    // In this group a divider follows type 2 (header) and type 7 (order maker)
                    // only.
                    2 -> findViewById<View>(ViewIds.divider_view).visibility = View.VISIBLE
                    7 -> findViewById<View>(ViewIds.divider_view).visibility = View.VISIBLE
                    else -> findViewById<View>(ViewIds.divider_view).visibility = View.GONE
                }
                findViewById<RelativeLayout>(ViewIds.select_layout).clickWithTrigger {
                    // Types 6, 7, 11 and 19 ask for a picker, 2 and 35 for text input, and 36 and
                    // 37 for a QR code. For example, tapping the footer row (35) sends INPUT with
                    // its position.
                    if (item.printPropType in arrayOf(6, 7, 11, 19)) {
                        clickListener(ClickType.SELECT, position) // 列表选择弹窗型
                    } else if (item.printPropType in arrayOf(2, 35)) {
                        clickListener(ClickType.INPUT, position) // 输入框编辑型
                    } else if (item.printPropType in arrayOf(36, 37)) {
                        clickListener(ClickType.QRCODE, position) // 选择二维码类型型
                    }
                }

                // 授权员工 编号类型类型
                if (item.printPropType in arrayOf(6, 7)) {
                    // An isNameOrNum of 1 shows "姓名", and any other value, including 0, shows
                    // "工号".
                    findViewById<TextView>(ViewIds.content_text).text = run {
                        if (item.isNameOrNum == 1) {
                            "姓名"
                        } else {
                            "工号"
                        }
                    }
                }
                // 商品货号信息 货号类型型
                else if (item.printPropType in arrayOf(19, 11)) {
                    findViewById<TextView>(ViewIds.content_text).text = run {
                        // A printContentType of 0, 1 or 2 picks its own label, and any other value
                        // falls to "单品条码".
                        when (item.printContentType) {
                            0 -> {
                                "商品货号"
                            }
                            1 -> {
                                "商品条码"
                            }
                            2 -> {
                                "单品货号"
                            }
                            else -> {
                                "单品条码"
                            }
                        }
                    }
                }
                // 二维码
                else if (item.printPropType in arrayOf(36, 37)) {
                    findViewById<TextView>(ViewIds.content_text).text = run {
                        // QR rows show only whether content is filled in, never the content
                        // itself.
                        if (item.printContent.isNullOrEmpty()) {
                            "未填写"
                        } else {
                            "已填写"
                        }
                    }
                }
                else {
                    // 其他
                    findViewById<TextView>(ViewIds.content_text).text = run {
                        // This leaves types 2 and 35, the header and footer, which show their own
                        // text, or "未填写" when it is null or empty.
                        if (item.printContent.isNullOrEmpty()) {
                            "未填写"
                        } else {
                            item.printContent
                        }

                    }
                }
            }
            // The listener from this view's previous binding is cleared before isChecked is
            // assigned, so that assignment neither writes into the old row's item nor runs the
            // new listener.
            findViewById<SwitchCompat>(ViewIds.print_switch).setOnCheckedChangeListener(null)
            // Only an isPrint of exactly 1 turns the switch on.
            findViewById<SwitchCompat>(ViewIds.print_switch).isChecked = item?.isPrint == 1
            findViewById<SwitchCompat>(ViewIds.print_switch).setOnCheckedChangeListener { _, isChecked ->
                if (item?.printPropType == 0 && !locked && isChecked) {
                    findViewById<SwitchCompat>(ViewIds.print_switch).isChecked = false
                    clickListener(ClickType.LOGO, position)
                } else {
                    item?.isPrint = if (isChecked) 1 else 0
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesExchangeOrderEditAdapter.ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_sales_exchange_order_edit_list, parent, false)
        return ItemViewHolder(inflate)
    }

    /**
     * The list is cleared and refilled rather than reassigned, so the caller's list object stays
     * the backing store. data must not be items itself, because clear would empty it before addAll
     * runs.
     */
    fun replaceItems(data: List<SalesOrderTempItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Titles are fixed Chinese strings, so the lint warning about setting text in code is
     * suppressed. A type with no branch here leaves the TextView's previous text in place.
     */
    @SuppressLint("SetTextI18n")
    fun setColumnTitle(item: SalesOrderTempItem, textView: TextView) {
        when (item.printPropType) {
            0 -> {
                // 公司LOGO
                textView.text = "公司LOGO"
            }
            1 -> {
                // 公司名称
                textView.text = "公司名称"
            }
            2 -> {
                //页眉
                textView.text = "页眉"
            }
            3 -> {
                // 订单日期
                textView.text = "订单日期"
            }
            4 -> {
                //门店名称
                textView.text = "门店名称"
            }
            5 -> {
                // 换货订单号
                textView.text = "换货订单号"
            }
            6 -> {
                // 销售员
                textView.text = "销售员"
            }
            7 -> {
                // 制单员
                textView.text = "制单员"
            }
            8 -> {
                // 会员姓名
                textView.text = "会员姓名"
            }
            9 -> {
                // 会员可用余额
                textView.text = "会员可用余额"
            }
            // The section header "退货信息" is drawn separately in onBindViewHolder, so the row itself
            // is titled with the order number.
            17 -> {
                // 退货信息
                textView.text = "退货订单号"
            }
            10 -> {
                //品名
                textView.text = "品名"
            }
            11 -> {
                //货号信息
                textView.text = "货号信息"
            }
            12 -> {
                //规格
                textView.text = "规格"
            }
            13 -> {
                //退货单价
                textView.text = "退货单价"
            }
            14 -> {
                //数量
                textView.text = "数量"
            }
            15 -> {
                //退货金额
                textView.text = "退货金额"
            }
            16 -> {
                //退货合计
                textView.text = "退货合计"
            }
            30 -> {
                // 销售信息
                textView.text = "销售订单号"
            }
            31 -> {
                // 销售信息
                textView.text = "销售单备注"
            }
            // Types 18 to 29 form the sales side. Types 18, 19, 20 and 23 reuse the titles of
            // return types 10, 11, 12 and 14.
            18 -> {
                //品名
                textView.text = "品名"
            }
            19 -> {
                //货号信息
                textView.text = "货号信息"
            }
            20 -> {
                //规格
                textView.text = "规格"
            }
            21 -> {
                //零售价
                textView.text = "零售价"
            }
            22 -> {
                //折扣
                textView.text = "折扣"
            }
            23 -> {
                //数量
                textView.text = "数量"
            }
            24 -> {
                //金额
                textView.text = "金额"
            }
            25 -> {
                //原价合计
                textView.text = "原价合计"
            }
            26 -> {
                //优惠合计
                textView.text = "优惠合计"
            }
            27 -> {
                //应付金额
                textView.text = "应付金额"
            }
            28 -> {
                //付款方向
                textView.text = "付款方向"
            }
            29 -> {
                //结算金额
                textView.text = "结算金额"
            }
            32 -> {
                //结算方式
                textView.text = "结算方式"
            }
            33 -> {
                //换货备注
                textView.text = "换货单备注"
            }
            34 -> {
                // 打印时间
                textView.text = "打印时间"
            }
            35 -> {
                //页脚
                textView.text = "页脚"
            }
            36 -> {
                //二维码1
                textView.text = "二维码1"
            }
            37 -> {
                // 二维码2
                textView.text = "二维码2"
            }
        }
    }

    /**
     * SELECT, INPUT and QRCODE come from the select area, IMAGE from the image button, and LOGO
     * from the print switch of type 0.
     */
    enum class ClickType { SELECT, INPUT, QRCODE, IMAGE, LOGO }

    /**
     * The holder keeps no view references, so every bind looks its views up by id.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
