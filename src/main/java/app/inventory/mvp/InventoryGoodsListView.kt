/*
 * Callbacks of the stock count goods picker. InventoryGoodsListPresenter ends each of its four
 * requests with exactly one of these, either the success method or the matching error method.
 */
package app.inventory.mvp

import com.melbebex.android.jxc.bean.category.Category
import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListResult

/**
 * View of the goods picker of a stock count (StockInventorySelectActivity).
 */
interface InventoryGoodsListView {
    fun showCategories(categoryBeans: MutableList<Category?>?)
    fun showCategoryError(msg: String?, code: Int)
    fun showSubCategories(categoryBeans: MutableList<Category?>?)
    fun showSubCategoryError(msg: String?, code: Int)
    /**
     * Gets the page after the presenter has converted it from the server's V0 shape; null when the
     * response carries no result.
     */
    fun showGoodsList(page: InventoryGoodsListResult?)
    fun showGoodsListError(msg: String?, code: Int)
    fun showGoodsDetail(inventoryGoodsBeanDetail: InventoryGoodsBeanDetail?)
    fun showGoodsError(errorMessage: String?)
}
