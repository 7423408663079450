package app.inventory.presenter

import app.inventory.mvp.StockInventoryHistoryFilterView
import base.BasePresenter

/**
 * Presenter of the stock count history filter (StockInventoryHistoryFilterActivity): the filter
 * only collects dates and a seller and hands them back, so it loads nothing.
 */
class InventoryCountPresenter(val view: StockInventoryHistoryFilterView) : BasePresenter()
