package app.inventory.mvp

import base.BasePresenter

/**
 * Base of the stock-warning presenter (StockWarningPresenter): the loads StockWarningActivity asks for.
 */
abstract class WarningPresenterBase : BasePresenter() {
    abstract fun loadGoodsCategories(paramMap: Map<String, Any?>)
    abstract fun loadStockWarning(paramMap: Map<String, Any?>)
    abstract fun loadCategoryTree(paramMap: Map<String, Any?>)
    abstract fun loadConfig(paramMap: Map<String, Any?>)
}
