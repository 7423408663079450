package app.jxc.base

import com.melbebex.android.jxc.bean.sales.SalesReturnOrderListInfo

/** Sales return list (SalesReturnOrderActivity): a page of returns, or the failure of a page. */
interface SalesReturnListView {
    fun loadSalesReturnOrdersSuccess(records: SalesReturnOrderListInfo?, isFromScanning: Boolean)
    fun loadSalesReturnOrdersFailed(msg: String?, errorCode: Int, isFromScanning: Boolean)
}
