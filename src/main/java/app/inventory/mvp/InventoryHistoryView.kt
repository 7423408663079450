package app.inventory.mvp

import com.melbebex.android.jxc.bean.stock.InventoryHisDetail

/**
 * View of one stock count record (StockInventoryHisDetailActivity).
 */
interface InventoryHistoryView {
    fun showHistory(list: List<InventoryHisDetail?>?)
    fun showHistoryError(s: String?, i: Int)
}
