package app.inventory.mvp

/**
 * View of the stock count history filter (StockInventoryHistoryFilterActivity); the filter asks
 * its presenter for nothing.
 */
interface StockInventoryHistoryFilterView
