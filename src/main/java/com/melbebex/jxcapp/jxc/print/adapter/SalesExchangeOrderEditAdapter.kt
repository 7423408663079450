/*
 * Backs a RecyclerView that edits an exchange-order print template, one SalesOrderTempItem per
 * row. onBindViewHolder sorts each row by printPropType into two groups. Fixed fields show only a
 * label, a print switch and optional section titles or divider lines. Configurable fields (header,
 * footer, staff, item code, QR codes) also show a value and send taps to clickListener with a
 * ClickType. Flipping the switch writes isPrint back into the same item objects that getItems
 * returns. The exception is the logo row while editable is false, where the switch is reset and a
 * LOGO click is raised instead.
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
import com.melbebex.jxcapp.jxc.common.setDelayedClickListener

import app.common.base.util.ui.DensityUtil

import kotlinx.android.synthetic.main.item_sales_exchange_order_edit_list.view.*

/**
 * @Description： 换货订单模板布局适配器
 */
class SalesExchangeOrderEditAdapter(
    private val context: Context, //上下文
    private var editable: Boolean = false,//是否可以编辑LOGO
    private val items: MutableList<SalesOrderTempItem> = mutableListOf(),//打印字段列表
    private val clickListener: (ClickType, Int) -> Unit) ://点击事件回调
    RecyclerView.Adapter<SalesExchangeOrderEditAdapter.ItemViewHolder>() {

    /**
     * 设置是否可以编辑LOGO
     *
     * @param editable Boolean
     */
    fun setEditable(editable: Boolean) {
        // No rows are rebound here. The new value is read only when a switch next changes, because
        // CheckedChangeListener checks adapter.editable at that moment.
        this.editable = editable
    }

    /**
     * 获取数据
     *
     * @return MutableList<SalesOrderTempItem>
     */
    fun getItems(): MutableList<SalesOrderTempItem> {
        // Returns the adapter's own backing list. Switch changes made through
        // CheckedChangeListener are therefore already visible in it, with no separate save step.
        return items
    }

    /**
     * 设置数据
     *
     * @param data MutableList<SalesOrderTempItem>
     */
    fun setItems(data: MutableList<SalesOrderTempItem>) {
        // The list is refilled in place rather than replaced, so a reference obtained earlier from
        // getItems stays in step. notifyDataSetChanged then rebinds every row.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 获取Item总数
     *
     * @return Int
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * ViewHolder创建
     *
     * @param parent ViewGroup
     * @param viewType Int
     * @return ItemViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is passed
        // only so the layout's params are resolved against it.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_sales_exchange_order_edit_list, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * 绑定Item数据
     *
     * @param holder ViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The switch listener is removed while isChecked is set, so binding does not fire it. The
        // new listener for this row's item is attached afterwards.
        val itemData = items[position]

        //点击事件注册
        holder.itemView.image_btn.setDelayedClickListener {
            // The position is captured at bind time and reported with IMAGE for every row,
            // whatever its printPropType.
            clickListener(ClickType.IMAGE, position)
        }

        // Types 12 and 20 are both 规格 (one in the return section, one in the sale section) and
        // alone show the extra description text.
        if (itemData?.printPropType == 12 || itemData?.printPropType == 20) { //规格
            holder.itemView.name_desc_text.visibility = View.VISIBLE
        } else {
            holder.itemView.name_desc_text.visibility = View.GONE
        }

        // The two condition lists together cover types 0 to 37 exactly once. A type outside that
        // range skips both branches, leaving select_layout, title, line and the label as the
        // recycled view last had them.
        if (itemData?.printPropType == 0 || //公司LOGO
            itemData?.printPropType == 1 ||//公司名称
            itemData?.printPropType == 3 || //订单日期
            itemData?.printPropType == 4 || //门店名称
            itemData?.printPropType == 5 || //换货订单号
            itemData?.printPropType == 17 || //退货订单号
            itemData?.printPropType == 8 || //会员姓名
            itemData?.printPropType == 9 || //会员可用余额
            itemData?.printPropType == 10 || //品名
            itemData?.printPropType == 12 || //规格
            itemData?.printPropType == 13 || //退货单价
            itemData?.printPropType == 14 || //数量
            itemData?.printPropType == 15 || //退货金额
            itemData?.printPropType == 16 || //退货合计
            itemData?.printPropType == 18 || //品名
            itemData?.printPropType == 20 || //规格
            itemData?.printPropType == 21 || //零售价
            itemData?.printPropType == 22 || //折扣
            itemData?.printPropType == 23 || //数量
            itemData?.printPropType == 24 || //金额
            itemData?.printPropType == 25 || //原价合计
            itemData?.printPropType == 26 || //优惠合计
            itemData?.printPropType == 27 || //应付金额
            itemData?.printPropType == 28 || //付款方向
            itemData?.printPropType == 29 || //结算金额
            itemData?.printPropType == 30 || //销售订单号
            itemData?.printPropType == 31 || //销售单备注
            itemData?.printPropType == 32 || //结算方式
            itemData?.printPropType == 33 || //换货单备注
            itemData?.printPropType == 34    //打印时间
        ) {
            // Fixed fields have no selectable value, so the value area is hidden and only the
            // label and switch remain.
            holder.itemView.select_layout.visibility = View.GONE
            bindItemLabel(itemData, holder.itemView.name_text)
            //分隔线显示
            if (itemData?.printPropType == 34 || itemData?.printPropType == 16 || itemData?.printPropType == 27) { //打印时间 退货合计 应付金额
                //分隔线
                holder.itemView.line.visibility = View.VISIBLE
            } else {
                holder.itemView.line.visibility = View.GONE
            }

            //灰色分隔栏
            val linePadding = if (itemData?.printPropType == 27) 15f else 5f
            // The height is set even when the line is hidden. For example, type 27 gets 15dp and
            // type 16 gets 5dp.
            holder.itemView.line.layoutParams.height = DensityUtil.dp2px(holder.itemView.context, linePadding)

            // Types 17 and 30 are the first fields of the return and sale sections, so a section
            // title is drawn above them.
            if (itemData?.printPropType == 17) {//退货信息
                holder.itemView.title.visibility = View.VISIBLE
                holder.itemView.title.text = "退货信息"
            } else if (itemData?.printPropType == 30) { //销售信息
                holder.itemView.title.visibility = View.VISIBLE
                holder.itemView.title.text = "销售信息"
            } else {
                holder.itemView.title.visibility = View.GONE
            }
        } else if (itemData?.printPropType == 2
            || itemData?.printPropType == 6 ||//销售员
            itemData?.printPropType == 7 ||//制单员
            itemData?.printPropType == 11 ||// 货号信息
            itemData?.printPropType == 19 ||// 货号信息
            itemData?.printPropType == 35 || //页脚
            itemData?.printPropType == 36 || // 二维码1
            itemData?.printPropType == 37    // 二维码2
        ) {
            // Configurable fields never get a section title, and their value area is shown.
            holder.itemView.select_layout.visibility = View.VISIBLE
            holder.itemView.title.visibility = View.GONE
            bindItemLabel(itemData, holder.itemView.name_text)

            //分隔线显示
            if (itemData?.printPropType == 2) { //页眉
                //分隔线
                holder.itemView.line.visibility = View.VISIBLE
            } else if (itemData?.printPropType == 7) { //制单员
                //分隔线
                holder.itemView.line.visibility = View.VISIBLE
            } else {
                // Among configurable fields only header (2) and order maker (7) get a divider
                // line, and here it keeps whatever height was last set on this view.
                holder.itemView.line.visibility = View.GONE
            }

            //选择
            holder.itemView.select_layout.setDelayedClickListener {
                // Each type in this group maps to one action: 6, 7, 11 and 19 raise SELECT, 2 and
                // 35 raise INPUT, and 36 and 37 raise QRCODE.
                if (itemData?.printPropType == 6 || //销售员
                    itemData?.printPropType == 7 ||//制单员
                    itemData?.printPropType == 11 ||// 货号信息
                    itemData?.printPropType == 19 // 货号信息
                ) {
                    clickListener(ClickType.SELECT, position)
                } else if (itemData?.printPropType == 2 || itemData?.printPropType == 35) { //页眉 ||页脚
                    clickListener(ClickType.INPUT, position)
                } else if (itemData?.printPropType == 36 // 二维码1
                    || itemData?.printPropType == 37// 二维码2
                ) {
                    clickListener(ClickType.QRCODE, position)
                }
            }

            //内容显示
            if (itemData?.printPropType == 6 || itemData?.printPropType == 7) {// 工号/姓名
                // Only isNameOrNum == 1 shows 姓名; 0 or any other value shows 工号.
                holder.itemView.content_value_text.text = when {
                    itemData.isNameOrNum == 1 -> {//姓名
                        "姓名"
                    }
                    else -> {//工号
                        "工号"
                    }
                }
            } else if (itemData?.printPropType == 11 ||// 商品货号/商品条码/单品货号/单品条码
                itemData?.printPropType == 19 //货号信息
            ) {
                // printContentType values 0, 1 and 2 map to their own labels; every other value
                // falls through to 单品条码.
                holder.itemView.content_value_text.text = when (itemData.printContentType) {
                    0 -> {//商品货号
                        "商品货号"
                    }
                    1 -> {//商品条码
                        "商品条码"
                    }
                    2 -> {//单品货号
                        "单品货号"
                    }
                    else -> {//单品条码
                        "单品条码"
                    }
                }
            } else if (itemData?.printPropType == 36 // 二维码1
                || itemData?.printPropType == 37// 二维码2
            ) {
                // QR code rows show only whether printContent is filled in, never the content
                // itself.
                holder.itemView.content_value_text.text =
                    if (itemData?.printContent.isNullOrEmpty()) {
                        "未填写"
                    } else {
                        "已填写"
                    }
            } else {
                // Header and footer rows show printContent as typed, or 未填写 when it is null or
                // empty.
                holder.itemView.content_value_text.text = when {
                    itemData?.printContent.isNullOrEmpty() -> {
                        "未填写"
                    }
                    else -> {
                        itemData?.printContent
                    }
                }
            }
        }

        //是否打印
        holder.itemView.switch_compat.setOnCheckedChangeListener(null)
        // Only isPrint == 1 counts as on; 0 or any other value leaves the switch off.
        holder.itemView.switch_compat.isChecked = (itemData?.isPrint == 1)

        //禁止编辑Logo
        holder.itemView.switch_compat.setOnCheckedChangeListener(
            CheckedChangeListener(
                holder.itemView,
                this@SalesExchangeOrderEditAdapter,
                position,
                itemData
            )
        )
    }

    /**
     * 绑定标签内容
     *
     * @param item SalesOrderTempItem
     * @param view TextView
     */
    @SuppressLint("SetTextI18n")
    fun bindItemLabel(item: SalesOrderTempItem, view: TextView) {
        // The same label is used for types in both sections (10/18, 11/19, 12/20, 14/23), so only
        // the section title tells them apart. A type not listed leaves the TextView's previous
        // text.
        when (item.printPropType) {
            0 -> {
                view.text = "公司LOGO"
            }
            1 -> {
                view.text = "公司名称"
            }
            2 -> {
                view.text = "页眉"
            }
            3 -> {
                view.text = "订单日期"
            }
            4 -> {
                view.text = "门店名称"
            }
            5 -> {
                view.text = "换货订单号"
            }
            6 -> {
                view.text = "销售员"
            }
            7 -> {
                view.text = "制单员"
            }
            8 -> {
                view.text = "会员姓名"
            }
            9 -> {
                view.text = "会员可用余额"
            }
            10 -> {
                view.text = "品名"
            }
            11 -> {
                view.text = "货号信息"
            }
            12 -> {
                view.text = "规格"
            }
            13 -> {
                view.text = "退货单价"
            }
            14 -> {
                view.text = "数量"
            }
            15 -> {
                view.text = "退货金额"
            }
            16 -> {
                view.text = "退货合计"
            }
            17 -> {
                view.text = "退货订单号"
            }
            18 -> {
                view.text = "品名"
            }
            19 -> {
                view.text = "货号信息"
            }
            20 -> {
                view.text = "规格"
            }
            21 -> {
                view.text = "零售价"
            }
            22 -> {
                view.text = "折扣"
            }
            23 -> {
                view.text = "数量"
            }
            24 -> {
                view.text = "金额"
            }
            25 -> {
                view.text = "原价合计"
            }
            26 -> {
                view.text = "优惠合计"
            }
            27 -> {
                view.text = "应付金额"
            }
            28 -> {
                view.text = "付款方向"
            }
            29 -> {
                view.text = "结算金额"
            }
            30 -> {
                view.text = "销售订单号"
            }
            31 -> {
                view.text = "销售单备注"
            }
            32 -> {
                view.text = "结算方式"
            }
            33 -> {
                view.text = "换货单备注"
            }
            34 -> {
                view.text = "打印时间"
            }
            35 -> {
                view.text = "页脚"
            }
            36 -> {
                view.text = "二维码1"
            }
            37 -> {
                view.text = "二维码2"
            }
        }
    }

    /**
     * 列表点击事件类型
     */
    enum class ClickType {
        /**
         * 选择
         */
        SELECT,

        /**
         * 输入
         */
        INPUT,

        /**
         * 二维码
         */
        QRCODE,

        /**
         * 图片
         */
        IMAGE,

        /**
         * LOGO
         */
        LOGO
    }

    /**
     * 内部ViewHolder
     */
    inner class ItemViewHolder(fullView: View) : RecyclerView.ViewHolder(fullView)

    // One instance is created per bind and holds that row's item and position. It keeps a
    // reference to the adapter so it can read editable and call clickListener at the time of the
    // change, not the time of the bind.
    class CheckedChangeListener(
        private val view: View,
        private val adapter: SalesExchangeOrderEditAdapter,
        private val position: Int,
        private val item: SalesOrderTempItem?
    ) :
        CompoundButton.OnCheckedChangeListener {

        /**
         * For example, on the logo row (type 0) with editable false, turning the switch on resets
         * it to off. That reset re-enters this listener with isChecked false, which takes the else
         * branch and stores isPrint = 0, and only then is LOGO reported. Turning the logo off, or
         * any change on another row or while editable is true, just stores the new state.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            //禁止编辑
            if (item?.printPropType == 0 && !adapter.editable && isChecked) {
                // The reset is done before the callback, so the switch is already off and isPrint
                // already 0 when the LOGO handler runs.
                view.switch_compat.isChecked = false
                adapter.clickListener(ClickType.LOGO, position)
            } else {
                // This writes into the object held in the adapter's list, and no notify is issued
                // because the switch already shows the new state.
                item?.isPrint = if (isChecked) 1 else 0
            }
        }
    }
}
