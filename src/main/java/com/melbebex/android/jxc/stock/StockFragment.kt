/*
 * Builds the stock home screen from three two-column grid menus, for stock, purchase and sales,
 * each filled by a StockHomeMenuAdapter. Each menu is driven by parallel lists of icons,
 * backgrounds and titles indexed by position, plus a section index of 0, 1 or 2. A click lambda
 * maps the clicked position to an activity. Only the stock search entry is gated, by the current
 * user's experience flag.
 */
package com.melbebex.android.jxc.stock

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseFragment
import base.BasePresenter
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.showExperienceTip
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseReturnActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseReturnOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnOrderActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryHistoryActivity
import com.melbebex.android.jxc.stock.stock.ui.StockSearchActivity
import com.melbebex.android.jxc.stock.stock.ui.StockWarningActivity
import kotlinx.android.synthetic.main.fragment_stock.view.*
import org.jetbrains.anko.startActivity

class StockFragment : BaseFragment<BasePresenter>() {

    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId(): Int = R.layout.fragment_stock

    override fun onRetry() {

    }

    override fun getLoadSirView(): View? = null

    override fun initData(savedInstanceState: Bundle?) {
        rootView.stockMenu.layoutManager = GridLayoutManager(activity, 2)
        // A menu's icon, background and title lists must keep the same length and order, because
        // one position indexes all three and the when blocks below map that same position to a
        // screen.
        val menuStockIcon: ArrayList<Int> = arrayListOf(R.mipmap.stock_search, R.mipmap.stock_warning, R.mipmap.stock_check, R.mipmap.stock_check_history)
        val menuStockIconBg: ArrayList<String> = arrayListOf("", "", "", "")
        val menuStockTitle: ArrayList<String> = arrayListOf("", "库存不足提醒用户", "", "查看历史盘点记录")
        rootView.purchaseMenu.layoutManager = GridLayoutManager(activity, 2)

        val menuPurchaseIcon: ArrayList<Int> = arrayListOf(R.mipmap.purchase_goods, R.mipmap.purchase_orders, R.mipmap.purchase_return, R.mipmap.purchase_return_order)
        val menuPurchaseIconBg: ArrayList<String> = arrayListOf("", "", "", "")
        val menuPurchaseTitle: ArrayList<String> = arrayListOf("", "查看历史采购记录", "", "查看历史退货记录")

        rootView.salesMenu.layoutManager = GridLayoutManager(activity, 2)
        // The sales menu has three entries, so its click handler covers only positions 0 to 2.
        val menuSalesIcon: ArrayList<Int> = arrayListOf(R.mipmap.sales_return, R.mipmap.purchase_return, R.mipmap.sales_orders)
        val menuSalesIconBg: ArrayList<String> = arrayListOf("", "", "")
        val menuSalesTitle: ArrayList<String> = arrayListOf("", "查看历史退货记录", "查看历史销售记录")

        // Inside run, startActivity is called on the host activity; the whole block, adapters
        // included, is skipped while the fragment has no activity.
        activity?.run {
            rootView.stockMenu.adapter = StockHomeMenuAdapter(this, menuStockIcon, menuStockIconBg, menuStockTitle, 0) {
                when (it) {
                    0 -> {
                        // Experience accounts get a prompt instead of the stock search
                        if (findCurrentUser()?.experience == 1) {
                            context!!.showExperienceTip()
                        } else {
                            startActivity<StockSearchActivity>()
                        }
                    }
                    // Positions follow the icon order above: warning, inventory check, then
                    // inventory history.
                    1 -> startActivity<StockWarningActivity>()
                    2 -> startActivity<StockInventoryActivity>()
                    3 -> startActivity<StockInventoryHistoryActivity>()
                    else -> {}
                }
            }
            rootView.purchaseMenu.adapter = StockHomeMenuAdapter(this, menuPurchaseIcon, menuPurchaseIconBg, menuPurchaseTitle, 1) {
                when (it) {
                    // Positions 0 to 3 match the purchase icons in order: goods, orders, return,
                    // then return orders.
                    0 -> startActivity<PurchaseActivity>()
                    1 -> startActivity<PurchaseOrderActivity>()
                    2 -> startActivity<PurchaseReturnActivity>()
                    3 -> startActivity<PurchaseReturnOrderActivity>()
                }
            }
            rootView.salesMenu.adapter = StockHomeMenuAdapter(this, menuSalesIcon, menuSalesIconBg, menuSalesTitle, 2) {
                when (it) {
                    // Position 0 has the sales_return icon and opens SalesReturnActivity. Position
                    // 1 has the purchase_return icon but opens SalesReturnOrderActivity, and
                    // position 2 opens SalesOrderActivity.
                    0 -> startActivity<SalesReturnActivity>()
                    1 -> startActivity<SalesReturnOrderActivity>()
                    2 -> startActivity<SalesOrderActivity>()
                }
            }
        }
    }
}
