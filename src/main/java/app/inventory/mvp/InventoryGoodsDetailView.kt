package app.inventory.mvp

import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.android.jxc.bean.stock.InventoryResult

/**
 * View of the stock count (StockInventoryActivity): stock lock, scanned goods, submitted bill.
 */
interface InventoryGoodsDetailView {
    fun showLockResult(isLockSuccess: Boolean?)
    fun showLockError(error: String?)
    fun showGoodsDetail(bean: InventoryGoodsBeanDetail?)
    fun showSaveSuccess(msg: String?)
    fun showInventoryResult(result: InventoryResult?)
    fun showInventoryError(error: String?)
}
