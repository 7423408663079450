package app.jxc.base

import com.melbebex.android.jxc.bean.sales.SalesOrderDetail

/** The original order of a return by order (SalesReturnSelectGoodsByOrderActivity). */
interface SalesOrderInfoView {
    fun onOrderDetailLoaded(saleOrderDetail: SalesOrderDetail?)
    fun onRequestError(message: String?, code: Int)
}
