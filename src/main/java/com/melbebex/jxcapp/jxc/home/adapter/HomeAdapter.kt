/*
 * Shows eight fixed home-menu entries, each built from the icon and title at the same index of two
 * parallel arrays. Binding greys out the entry at position 6 when vipState is 0, and shows its
 * test label when testVisible is set. Every tap goes through clickCheckServiceExpiresAndPermission
 * with a module code chosen by position, which routes to one of the three constructor callbacks.
 * Callers change both flags together through updateState, which rebinds all rows.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import kotlinx.android.synthetic.main.item_home_menu.view.*

class HomeAdapter(
    private val context: Context,
    private val menuClickCallback: (position: Int) -> Unit,
    private val expireCallback: () -> Unit,
    private val permissionCallback: (permission: Int, position: Int) -> Unit
) : RecyclerView.Adapter<HomeAdapter.MenuViewHolder>() {


    // iconIds and titles are read by the same index, so they must keep the same length and order;
    // getItemCount uses iconIds alone.
    private val iconIds = arrayOf(
        R.mipmap.main_goods,
        R.mipmap.main_purchase,
        R.mipmap.main_stock_check,
        R.mipmap.main_stock_query,
        R.mipmap.main_purchase_order,
        R.mipmap.main_sales_order,
        R.mipmap.main_vip,
        R.mipmap.main_supplier
    )

    private val titles = arrayOf(
        context.getString(R.string.commodity_management),
        context.getString(R.string.purchase_goods),
        context.getString(R.string.stock_inventory),
        context.getString(R.string.stock_search),
        context.getString(R.string.purchase_order),
        context.getString(R.string.sales_order),
        context.getString(R.string.vip_manage),
        context.getString(R.string.supplier_manage)
    )

    var testVisible = false

    var vipState: Int? = 1


    override fun getItemCount() = iconIds.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {

        holder.itemView.apply {
            // Position 6 is the entry paired with main_vip. A vipState of 0 swaps in the grey icon
            // and lighter text, while null or any other value keeps the normal look.
            if (position == 6 && vipState == 0) {
                icon_image.setImageResource(R.mipmap.main_vip_grey)
                title_text.setTextColor(ContextCompat.getColor(context, R.color.grey_font_878787))
            } else {
                icon_image.setImageResource(iconIds[position])
                title_text.setTextColor(ContextCompat.getColor(context, R.color.grey_font_666666))
            }
            title_text.text = titles[position]
            // INVISIBLE rather than GONE keeps the label's space in every row.
            test_text.visibility = if (testVisible && position == 6) View.VISIBLE else View.INVISIBLE
        }

        holder.itemView.item_layout.clickCheckServiceExpiresAndPermission(
            clickCallback = {
                menuClickCallback(position)
            },
            expireCallback = {
                expireCallback()
            },
            permissionCallback = { permission ->
                permissionCallback(permission, position)
            },
            isFirstUse = true,
            moduleCode = when (position) {
                // Each position sends its own module code string to the permission check, and
                // positions beyond 7 send an empty string.
                0 -> "查看商品"
                1 -> "采购进货"
                2 -> "库存盘点"
                3 -> "库存查询"
                4 -> "查看采购单"
                5 -> "查看销售单"
                6 -> "查看会员"
                7 -> "查看供应商"
                else -> ""
            })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false)
        );
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 刷新当前条目数据
     */
    fun updateState(visible: Boolean, vip: Int?) {
        /**
         * Both values only affect row 6, but the full refresh rebinds every row so that row picks
         * them up.
         */
        this.testVisible = visible
        this.vipState = vip
        notifyDataSetChanged()
    }

}
