/*
 * Binds a menu of icon, title and description rows for one of three menu groups, chosen by mode.
 * Each row tap goes through clickCheckServiceExpiresAndPermission before itemClick receives the
 * row position. The three lists are read in parallel by position, and mode together with that
 * position picks the permission string passed to the check.
 */
package com.melbebex.android.jxc.stock

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.contactMainAccount
import com.melbebex.android.jxc.common.showMainAccountTip
import com.melbebex.android.jxc.common.showNoPermissionTip
import com.melbebex.android.jxc.common.showStockWarningPermissionTip
import res.ViewIds

/**
 * images sets the row count, so titles and desc must each hold at least as many entries as images,
 * or binding throws IndexOutOfBoundsException. mode 0 and mode 1 select their own branches, and
 * any other value falls to the third group.
 */
class StockHomeMenuAdapter(
    val context: Context,
    private val images: List<Int>,
    private val titles: List<String>,
    private val desc: List<String>,
    private val mode: Int,
    private val itemClick: (Int) -> Unit // 点击事件
) :
    RecyclerView.Adapter<StockHomeMenuAdapter.StockHomeMenuViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockHomeMenuViewHolder =
        StockHomeMenuViewHolder(
            LayoutInflater.from(
                context
            ).inflate(
                R.layout.item_stock_home_menu,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = images.size

    /**
     * Views are looked up with findViewById on every bind, and the click handling is reattached
     * each time, so a recycled row always carries the listener for its current position.
     */
    override fun onBindViewHolder(holder: StockHomeMenuViewHolder, i: Int) {
        holder.itemView.apply {
            findViewById<ImageView>(ViewIds.menuIcon).setImageResource(images[i])

            findViewById<TextView>(ViewIds.menuTitle).text = titles[i]

            findViewById<TextView>(ViewIds.menuDesc).text = desc[i]

            // The permission string depends on both mode and position: for example, mode = 1 and i
            // = 2 select the third entry of the mode-1 branch. Positions past the listed ones take
            // the else branch.
            val code = when (mode) {
                0 -> when(i){
                    0 -> "库存查询"
                    1 -> "查看库存预警"
                    2 -> "库存盘点"
                    3 -> "查看盘点历史"
                    else -> ""
                }
                1 -> when(i){
                    0 -> "采购进货"
                    1 -> "查看采购单"
                    2 -> "采购退货"
                    3 -> "查看采购退货单"
                    else -> ""
                }
                else -> when(i){
                    0 -> "销售退货"
                    1 -> "查看销售退货单"
                    2 -> "查看销售单"
                    else -> ""
                }
            }
            // block forwards the position to itemClick. expires shows the main-account tip, and
            // its action calls contactMainAccount. permission shows the stock-warning tip only
            // when mode is 0 and the value passed in is 1, and the generic no-permission tip
            // otherwise.
            this.clickCheckServiceExpiresAndPermission(
                block = {
                    itemClick(i)
                },
                expires = {
                    this@StockHomeMenuAdapter.context.showMainAccountTip(call = {
                        this@StockHomeMenuAdapter.context.contactMainAccount()
                    })
                },
                permission = {
                    if (mode == 0 && it == 1) this@StockHomeMenuAdapter.context.showStockWarningPermissionTip() else this@StockHomeMenuAdapter.context
                        .showNoPermissionTip()
                },
                type = true,
                permissionString = code
            )
            
        }
    }

    class StockHomeMenuViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
