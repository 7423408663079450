package com.melbebex.android.jxc.cashregister.contract

import com.melbebex.android.jxc.bean.sales.PendingOrderInfo
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo

/** The pending (hung) orders screen, as PendingOrderPresenter reports to it. */
interface PendingOrderView {

    /** One page of hung orders. */
    fun showOrderList(orderList: SalesOrderListInfo?)

    /** The list could not be loaded; type is the load page to show. */
    fun showLoadError(msg: String?, type: Int)

    /** A hung order taken back with its goods. */
    fun onPendingOrderSelected(pendingOrder: PendingOrderInfo?)

    /** Hung orders were deleted. */
    fun onOrdersChanged()

    /** Taking an order back failed. */
    fun showToastMessage(msg: String?)

    /** Deleting failed. */
    fun showMessage(msg: String?)
}
