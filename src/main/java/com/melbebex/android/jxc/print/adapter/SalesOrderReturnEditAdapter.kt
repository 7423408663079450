/*
 * Binds the print-template rows of a sales return order into a RecyclerView. Each row's
 * printPropType picks its title, its extra selector, its divider and which ClickType its taps send
 * to the owner through the click callback, along with the row position. The backing list is held
 * and changed in place: the show switch writes isPrint into the bound item, replaceItems swaps the
 * contents, and getItems hands back that same list for the caller to read the edits. The locked
 * flag is read only when the logo row's switch is toggled, so setLocked needs no rebind.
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

class SalesOrderReturnEditAdapter(private val context: Context,
                                  private var locked: Boolean = false,
                                  private val list: MutableList<SalesOrderTempItem> = mutableListOf(),
                                  private val click:
                                  (ClickType, Int) -> Unit) :
        RecyclerView.Adapter<SalesOrderReturnEditAdapter.ViewHolder>() {

    /**
     * Tells the owner what to open: SELECT for types 6, 7 and 9, INPUT for 2 and 18, QRCODE for 19
     * and 20, IMAGE from every row's image button, and LOGO when the logo row is switched on while
     * locked is false.
     */
    enum class ClickType {
        SELECT, INPUT, QRCODE, IMAGE, LOGO
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: SalesOrderReturnEditAdapter.ViewHolder, position: Int) {
        val data = list[position]
        val containerView = viewHolder.itemView
        containerView.findViewById<ImageButton>(R.id.image_btn).clickWithTrigger {
            click(ClickType.IMAGE, position)
        }
        when {
            // Only type 10 shows tvAttrVal; every other type, and null data, hides it, because a
            // recycled view keeps the visibility left by its previous row.
            data?.printPropType == 10 -> containerView.findViewById<TextView>(R.id.tvAttrVal).visibility = View.VISIBLE
            else -> containerView.findViewById<TextView>(R.id.tvAttrVal).visibility = View.GONE
        }
        // A type missing from both branches, or null data, leaves select_layout, name_text and
        // vLine as the recycled view had them.
        when (data?.printPropType) {
            // Plain rows hide the selector and set only the title; the divider shows for type 15
            // alone.
            0, 1, 3, 4, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17 -> {
                containerView.findViewById<RelativeLayout>(R.id.select_layout).visibility = View.GONE
                val attrVal = containerView.findViewById<TextView>(R.id.name_text)
                setPropTypeText(data, attrVal)
                if (data.printPropType == 15)
                    containerView.findViewById<View>(R.id.vLine).visibility = View.VISIBLE else
                    containerView.findViewById<View>(R.id.vLine).visibility = View.GONE
            }
            // Rows with a selector; the divider shows for types 2, 7 and 20 and is hidden for 6,
            // 9, 18 and 19.
            2, 6, 7, 9, 18, 19, 20 -> {
                containerView.findViewById<RelativeLayout>(R.id.select_layout).visibility = View.VISIBLE
                val attrVal = containerView.findViewById<TextView>(R.id.name_text)
                setPropTypeText(data, attrVal)
                when (data.printPropType) {
                    2, 7 ->
                        containerView.findViewById<View>(R.id.vLine).visibility = View.VISIBLE
                    20 ->
                        containerView.findViewById<View>(R.id.vLine).visibility = View.VISIBLE
                    else -> containerView.findViewById<View>(R.id.vLine).visibility = View.GONE
                }

                // The listener captures this bind's data and position, and each rebind replaces
                // it, so a tap always reports the row currently shown.
                containerView.findViewById<RelativeLayout>(R.id.select_layout).clickWithTrigger {
                    when (data.printPropType) {
                        6, 7, 9 -> {
                            click(ClickType.SELECT, position)
                        }
                        2, 18 -> {
                            click(ClickType.INPUT, position)
                        }
                        19, 20 -> {
                            click(ClickType.QRCODE, position)
                        }
                    }
                }

                // Types 6 and 7 pick one of two labels from isNameOrNum, where 1 picks the first.
                // Type 9 maps printContentType 0, 1 and 2 to fixed labels and any other value to
                // the last. Types 19 and 20 show only whether content exists. Types 2 and 18 fall
                // to else and show printContent itself, or the placeholder when it is null or
                // empty.
                when (data.printPropType) {
                    6 -> {
                        containerView.findViewById<TextView>(R.id.tvSelectVal).text =
                            if (data.isNameOrNum == 1) "姓名" else "工号"
                    }
                    7 -> {
                        containerView.findViewById<TextView>(R.id.tvSelectVal).text =
                            if (data.isNameOrNum == 1) "姓名" else "工号"
                    }
                    9 -> {
                        containerView.findViewById<TextView>(R.id.tvSelectVal).text =
                            when (data.printContentType) {
                                0 -> "商品货号"
                                1 -> "商品条码"
                                2 -> "单品货号"
                                else -> "单品条码"
                            }
                    }
                    19, 20 -> {
                        containerView.findViewById<TextView>(R.id.tvSelectVal).text =
                            if (data.printContent.isNullOrEmpty()) "未填写" else "已填写"
                    }
                    else -> {
                        containerView.findViewById<TextView>(R.id.tvSelectVal).text =
                            if (data.printContent.isNullOrEmpty()) "未填写" else data.printContent
                    }
                }
            }
        }

        val switch = containerView.findViewById<SwitchCompat>(R.id.swShow)
        // The old listener is cleared before the bound state is set, so binding neither writes
        // into any item nor reports LOGO. This row's listener is attached after it.
        switch.setOnCheckedChangeListener(null)
        // An isPrint of 1 checks the switch; 0, any other value or null data leaves it unchecked.
        switch.isChecked = data?.isPrint == 1
        switch.setOnCheckedChangeListener { buttonView, isChecked ->
            when {
                // Logo row while not unlocked: revert the switch and report a LOGO click instead
                (data?.printPropType == 0 && !locked && isChecked) -> if (isChecked) {
                    // Setting false re-enters this listener with isChecked false, which takes the
                    // else branch and stores isPrint 0, and only then is LOGO reported.
                    containerView.findViewById<SwitchCompat>(R.id.swShow).isChecked = false
                    click(ClickType.LOGO, position)
                }
                else -> data?.isPrint = if (isChecked) 1 else 0
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setPropTypeText(data: SalesOrderTempItem, target: TextView) {
        // Types 0 to 20 each get a fixed title; any other value leaves whatever text the recycled
        // view held.
        when (data.printPropType) {
            0 -> target.text = "公司LOGO"
            1 -> target.text = "公司名称"
            3 -> target.text = "订单日期"
            4 -> target.text = "门店名称"
            5 -> target.text = "订单号"
            6 -> target.text = "销售员"
            7 -> target.text = "制单人"
            8 -> target.text = "品名"
            10 -> target.text = "规格"
            11 -> target.text = "退货价"
            12 -> target.text = "数量"
            13 -> target.text = "退货金额"
            14 -> target.text = "退款合计"
            15 -> target.text = "结算方式"
            16 -> target.text = "订单备注"
            17 -> target.text = "打印时间"
            2 -> target.text = "页眉"
            9 -> target.text = "货号信息"
            18 -> target.text = "页脚"
            19 -> target.text = "二维码1"
            20 -> target.text = "二维码2"
        }
    }

    /**
     * Refills the same list object that getItems returns, instead of swapping in a new one, then
     * redraws every row.
     */
    fun replaceItems(data: List<SalesOrderTempItem>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Sends no notify; a bound logo row reads this field when its switch listener runs.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /**
     * Returns the live backing list, so changes made through it alter what the adapter binds.
     */
    fun getItems() = list

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself; the parent is
     * passed only so the layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sales_order_return_edit_list, parent,
                false)
        return ViewHolder(view)
    }

}
