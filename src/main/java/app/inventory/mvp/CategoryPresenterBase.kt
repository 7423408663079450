package app.inventory.mvp

import base.BasePresenter

/**
 * Base of the stock-query presenter (GoodsPresenter): the loads StockSearchActivity asks for.
 */
abstract class CategoryPresenterBase : BasePresenter() {
    abstract fun loadStockCount(paramMap: Map<String, Any?>)
    abstract fun loadGoodsCategories(paramMap: Map<String, Any?>)
    abstract fun loadConfig(paramMap: Map<String, Any?>)
    abstract fun loadCategoryTree(paramMap: Map<String, Any?>)
    abstract fun loadGoodsInfo(paramMap: Map<String, Any?>)
}
