/*
 * Renders a fixed list of eight home menu entries, pairing each icon in iconRes with the title at
 * the same index in titles. onBindViewHolder styles each row from two pieces of state, vipStatus
 * and showBadge, and only updateBadge changes them. Entry 6 is greyed out when vipStatus is 0 and
 * shows a badge when showBadge is set. Every row's click goes through
 * clickCheckServiceExpiresAndPermission, together with a permission string chosen by position.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import res.ViewIds

/**
 * callback receives the clicked position. permission receives the value the click helper passes,
 * plus the clicked position.
 */
class HomeAdapter(
    private val context: Context,
    private val callback: (Int) -> Unit,
    private val expires: () -> Unit,
    private val permission: (Int, Int) -> Unit
) : RecyclerView.Adapter<HomeAdapter.MenuViewHolder>() {

    private var showBadge: Boolean = false
    /**
     * Starts at 1, so the grey VIP style appears only after updateBadge passes exactly 0. A null
     * value is not equal to 0, so it keeps the normal style.
     */
    private var vipStatus: Int? = 1

    /**
     * iconRes and titles are parallel arrays indexed by adapter position. getItemCount uses
     * iconRes.size, so titles must be at least as long, or titles[position] overflows.
     */
    private val iconRes = arrayOf(
        R.mipmap.main_goods,//查看商品
        R.mipmap.main_purchase,//采购进货
        R.mipmap.main_stock_check,//库存盘点
        R.mipmap.main_stock_query,//库存查询
        R.mipmap.main_purchase_order,//查看采购单
        R.mipmap.main_sales_order,//查看销售单
        R.mipmap.main_vip,//查看会员
        R.mipmap.main_supplier//查看供应商
    )

    private val titles = arrayOf(
        context.getString(R.string.commodity_management),//商品管理
        context.getString(R.string.purchase_goods),//采购进货
        context.getString(R.string.stock_inventory),//库存盘点
        context.getString(R.string.stock_search),//库存查询
        context.getString(R.string.purchase_order),//采购单
        context.getString(R.string.sales_order),//销售单
        context.getString(R.string.vip_manage),//会员管理
        context.getString(R.string.supplier_manage)//供应商管理
    )


    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = iconRes.size

    override fun onBindViewHolder(viewHolder: MenuViewHolder, position: Int) {
        with(viewHolder.itemView) {
            // Position 6 is the main_vip entry. Its grey icon and lighter text replace the normal
            // style only in this case.
            if (position == 6 && vipStatus == 0) {
                findViewById<ImageView>(ViewIds.menu_icon).setImageResource(R.mipmap.main_vip_grey)
                findViewById<TextView>(ViewIds.menu_title).setTextColor(ContextCompat.getColor(context, R.color.grey_font_878787))
            } else {
                // This branch resets both icon and colour on every bind, because a recycled holder
                // may still carry the grey style from position 6.
                findViewById<ImageView>(ViewIds.menu_icon).setImageResource(iconRes[position])
                findViewById<TextView>(ViewIds.menu_title).setTextColor(ContextCompat.getColor(context, R.color.grey_font_666666))
            }
            findViewById<TextView>(ViewIds.menu_title).text = titles[position]
            // The badge can appear only on position 6. INVISIBLE keeps its layout space when it is
            // hidden.
            findViewById<AppCompatTextView>(ViewIds.menu_badge).visibility = if (showBadge && position == 6) View.VISIBLE else View.INVISIBLE
            // The listener is reattached on every bind, so the lambdas capture the position this
            // holder now shows.
            viewHolder.itemView.findViewById<RelativeLayout>(ViewIds.item_layout).clickCheckServiceExpiresAndPermission(
                block = {
                callback(position)
            },
                expires = {
                expires()
            },
                permission = {
                permission(it, position)
            },
                type = true,
                permissionString = when (position) {
                    0 -> "查看商品"
                    1 -> "采购进货"
                    2 -> "库存盘点"
                    3 -> "库存查询"
                    4 -> "查看采购单"
                    5 -> "查看销售单"
                    6 -> "查看会员"
                    7 -> "查看供应商"
                    else -> ""
                }
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder = MenuViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_home_menu, parent, false
        )
    )

    /**
     * notifyDataSetChanged rebinds every row, so both the grey VIP style and the badge pick up the
     * new values.
     */
    fun updateBadge(showBadge: Boolean, vipStatus: Int?) {
        this.showBadge = showBadge
        this.vipStatus = vipStatus
        notifyDataSetChanged()
    }
}
