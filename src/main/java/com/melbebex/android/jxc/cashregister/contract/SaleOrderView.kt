package com.melbebex.android.jxc.cashregister.contract

import com.melbebex.android.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean

/** The sale-done screen, as CashRegisterPresenter2 reports to it. */
interface SaleOrderView {

    /** The sale just made, as the server keeps it. */
    fun onOrderLoaded(order: NewSalesOrderDetail?)

    /** The store's settings (whether and how many receipts to print). */
    fun onConfigLoaded(config: ConfigInfo?)

    /** The receipt templates; type is the printType asked for. */
    fun onPrintTemplateLoaded(model: PrintModelBean?, type: Int)

    fun onPrintTemplateError(message: String?, code: Int)

    fun onFail(message: String?)

    fun logMessage(message: String)
}
