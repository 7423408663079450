/*
 * Shows the per-field print settings of a purchase return order template as a RecyclerView list,
 * with one row per SalesOrderTempItem. Each item's printPropType code picks the row label, whether
 * a tappable value area is shown, which ClickType a tap on it reports and how its current value is
 * summarised. Taps are not handled here: they go to clickListener with a ClickType and the adapter
 * position, and the caller acts on them. The only item state written is isPrint, set in place by
 * each row's switch, so getItems hands back the edited list.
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
 * clickListener receives the kind of tap and the adapter position of the row it came from.
 */
class PurchaseOrderReturnEditAdapter(
    private val context: Context,
    private var logoLocked: Boolean = false,
    private val items: MutableList<SalesOrderTempItem> = mutableListOf(),
    private val clickListener: (ClickType, Int) -> Unit
) :
    RecyclerView.Adapter<PurchaseOrderReturnEditAdapter.ItemViewHolder>() {

    /**
     * Copies data into the adapter's own list rather than keeping the passed reference, then
     * rebinds every row.
     */
    fun replaceItems(data: List<SalesOrderTempItem>) {
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * No rebind is triggered, because each switch listener reads this field only when it is
     * toggled, so rows that are already bound use the new value on their next toggle.
     */
    fun setLogoLocked(logoLocked: Boolean) {
        this.logoLocked = logoLocked
    }

    /**
     * Returns the backing list itself rather than a copy, so isPrint changes made by the switches
     * are visible to the caller.
     */
    fun getItems(): List<SalesOrderTempItem> {
        return items
    }

    @SuppressLint("SetTextI18n")
    fun setPropTypeLabel(item: SalesOrderTempItem, textView: TextView) {
        when (item.printPropType) {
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

            12 -> {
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

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_purchase_order_return_edit_list, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = this.items[position]
        with(holder.itemView) {

            // 点击查看示例图片
            findViewById<ImageButton>(R.id.image_btn).clickWithTrigger {
                clickListener.invoke(
                    ClickType.IMAGE,
                    position
                )
            }

            // The extra tag is shown only for type 10.
            if (item?.printPropType != null && item.printPropType == 10) {
                findViewById<TextView>(R.id.tv_sales_order_edit_tag).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_sales_order_edit_tag).visibility = View.GONE
            }

            when (item?.printPropType) {

                // 仅显示名称，无选择区域
                0, 1, 3, 4, 5, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17 -> {
                    // Label-only rows hide the select area, and among them only types 7 and 15
                    // show the lock marker.
                    findViewById<RelativeLayout>(R.id.select_layout).visibility = View.GONE
                    val textView: TextView = findViewById(R.id.name_text)
                    setPropTypeLabel(item, textView)

                    if (item.printPropType == 15 || item.printPropType == 7) {
                        findViewById<View>(R.id.v_sales_order_edit_lock).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.v_sales_order_edit_lock).visibility = View.GONE
                    }
                }

                // 带可点击的选择/输入区域
                2, 6, 9, 18, 19, 20 -> {
                    // Example: a type 18 row shows the area, hides the lock marker, reports INPUT
                    // when tapped and shows its printContent or the not-filled placeholder.
                    findViewById<RelativeLayout>(R.id.select_layout).visibility = View.VISIBLE
                    val textView: TextView = findViewById<TextView>(R.id.name_text)
                    setPropTypeLabel(item, textView)
                    if (item.printPropType == 2 || item.printPropType == 20) {
                        findViewById<View>(R.id.v_sales_order_edit_lock).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.v_sales_order_edit_lock).visibility = View.GONE
                    }
                    // The listener is replaced on each bind, so a recycled row reports for its
                    // current item's type.
                    findViewById<RelativeLayout>(R.id.select_layout).clickWithTrigger {
                        when (item.printPropType) {
                            6, 9 -> {
                                clickListener.invoke(
                                    ClickType.SELECT,
                                    position
                                )
                            }
                            2, 18 -> {
                                clickListener.invoke(
                                    ClickType.INPUT,
                                    position
                                )
                            }
                            19, 20 -> {
                                clickListener.invoke(
                                    ClickType.QRCODE,
                                    position
                                )
                            }
                        }
                    }

                    // Summarises the current setting in the value text, and each type below has
                    // its own rule.
                    when (item.printPropType) {
                        6 -> {
                            findViewById<TextView>(R.id.tv_sales_order_edit_value).text =
                                if (item.isNameOrNum == 1) "姓名" else "工号"
                        }
                        // Only printContentType 0, 1 and 2 have their own names; every other value
                        // gets the last label.
                        9 -> {
                            findViewById<TextView>(R.id.tv_sales_order_edit_value).text =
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
                        // QR code rows show only a filled or not-filled status and never the
                        // content itself.
                        19, 20 -> {
                            findViewById<TextView>(R.id.tv_sales_order_edit_value).text =
                                if (item.printContent.isNullOrEmpty()) "未填写" else "已填写"
                        }
                        else -> {
                            // Reached by types 2 and 18, which show their text content directly,
                            // or the placeholder when it is null or empty.
                            findViewById<TextView>(R.id.tv_sales_order_edit_value).text =
                                if (item.printContent.isNullOrEmpty()) "未填写" else item.printContent
                        }
                    }
                }
            }

            // The old listener is cleared before the switch state is set, so binding neither
            // writes into this item nor fires a click.
            findViewById<SwitchCompat>(R.id.sc_sales_order_edit).setOnCheckedChangeListener(null)
            findViewById<SwitchCompat>(R.id.sc_sales_order_edit).isChecked = item?.isPrint == 1
            // 是否打印开关，LOGO未解锁时拦截打开
            findViewById<SwitchCompat>(R.id.sc_sales_order_edit).setOnCheckedChangeListener { _, isChecked ->
                val isLogo = item?.printPropType == 0
                // Turning on the logo row is vetoed while logoLocked is false; the caller gets
                // LOGO instead, and isPrint is not set to 1.
                if (isLogo && !logoLocked && isChecked) {
                    // This call runs the same listener again with isChecked false, which takes the
                    // else branch and writes isPrint = 0, so the item and the switch stay in step.
                    findViewById<SwitchCompat>(R.id.sc_sales_order_edit).isChecked = false
                    this@PurchaseOrderReturnEditAdapter.clickListener.invoke(ClickType.LOGO, position)
                } else {
                    if (item != null) {
                        item.isPrint = if (isChecked) 1 else 0
                    }
                }
            }
        }
    }

    /**
     * Holds no view references, so every bind looks its views up again with findViewById.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * LOGO comes only from the switch veto and IMAGE comes only from the image button, while the
     * other three come from the select area.
     */
    enum class ClickType {
        SELECT,
        INPUT,
        QRCODE,
        IMAGE,
        LOGO
    }
}
