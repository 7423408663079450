/*
 * Shows a menu of rows built from parallel lists of images, titles and descriptions, and routes
 * each row tap through clickCheckServiceExpiresAndPermission. The label passed with that check
 * depends on the adapter's type and the row position. One handler forwards the position to
 * itemClick, one shows a service-expired dialog that opens renewal, and one shows a permission
 * dialog. The adapter keeps no state beyond the lists and callbacks it receives.
 */
package com.melbebex.jxcapp.jxc.stock

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.showServiceExpiredDialog
import com.melbebex.jxcapp.jxc.common.goToRenewService
import com.melbebex.jxcapp.jxc.common.showNoPermissionDialog
import com.melbebex.jxcapp.jxc.common.showStockNoPermissionDialog
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission

import kotlinx.android.synthetic.main.item_stock_home_menu.view.*

class StockHomeMenuAdapter(val context: Context, private val images: List<Int>, private val titles: List<String>, private val desc: List<String>, private val type: Int, private val itemClick: (Int) -> Unit) : RecyclerView.Adapter<StockHomeMenuAdapter.MenuViewHolder>() {
    override fun getItemCount(): Int {
        // The count comes only from images, so titles and desc need at least as many entries, or
        // binding a later row throws IndexOutOfBoundsException.
        return images.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_home_menu, parent, false))
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.itemView.apply {
            image_view.setImageResource(images[position])
            title_text.text = titles[position]
            desc_text.text = desc[position]
            // The label is chosen from two things: type 0 gives the four stock labels, type 1 the
            // four purchase labels, and any other type the three sales labels. A position with no
            // label gets "", so type 2 at position 3 is checked with an empty label.
            val itemType = when (type) {
                0 -> {
                    when (position) {
                        0 -> "库存查询"
                        1 -> "查看库存预警"
                        2 -> "库存盘点"
                        3 -> "查看盘点历史"
                        else -> ""
                    }
                }
                1 -> {
                    when (position) {
                        0 -> "采购进货"
                        1 -> "查看采购单"
                        2 -> "采购退货"
                        3 -> "查看采购退货单"
                        else -> ""
                    }
                }
                else -> {
                    when (position) {
                        0 -> "销售退货"
                        1 -> "查看销售退货单"
                        2 -> "查看销售单"
                        else -> ""
                    }
                }
            }
            clickCheckServiceExpiresAndPermission({
                itemClick(position)
            }, {
                // The qualified context is needed because inside itemView.apply a plain context
                // would resolve to the View's own context.
                showServiceExpiredDialog(this@StockHomeMenuAdapter.context) {
                    goToRenewService(this@StockHomeMenuAdapter.context)
                }
            }, {
                // Only type 0 with a handler value of 1 gets the stock-specific dialog; every
                // other case gets the general no-permission dialog.
                if (type == 0 && it == 1) {
                    showStockNoPermissionDialog(this@StockHomeMenuAdapter.context)
                } else {
                    showNoPermissionDialog(this@StockHomeMenuAdapter.context)
                }
            }, true, itemType)
        }
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
