/*
 * Callbacks the presenter invokes on the screen, in success and error pairs per request; every
 * parameter is nullable because the presenter forwards response fields without checking them.
 */
package com.melbebex.android.jxc.cashregister

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.bean.stock.StoreUserInfo

interface CashRegisterView {

    fun showValidateError(msg: String?)

    fun checkStockLock(isValid: Boolean?, msg: String?)

    fun showGoodsDetailError(msg: String?)

    fun getGoodsDetailSuccess(detail: CommonGoodsDetail?)

    fun showStoreUsers(users: List<StoreUserInfo?>?)

    fun showSalesOrderError(msg: String?)

    fun showStoreUsersError(msg: String?)

    fun showSalesOrder(salesOrderListInfo: SalesOrderListInfo?)

    fun onOrderHeld(msg: String?)

    fun showHoldOrderError(msg: String?)
}
