package app.inventory.mvp

import com.melbebex.android.jxc.bean.stock.InventoryOrder

/**
 * View of the stock count history (StockInventoryHistoryActivity).
 */
interface InventoryOrderView {
    fun showOrders(list: List<InventoryOrder>?, showNoData: Boolean)
    fun showOrdersError(message: String, errorCode: Int, showNoData: Boolean)
}
