package app.jxc.base

import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo

/** Sales order list (SalesOrderActivity): a page of orders, or the failure of a page. */
interface SalesOrderView {
    fun showOrderList(salesOrderListInfo: SalesOrderListInfo?, isScan: Boolean)
    fun showLoadError(message: String, status: Int, isScan: Boolean)
}
