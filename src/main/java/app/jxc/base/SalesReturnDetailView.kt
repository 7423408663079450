/*
 * Callbacks of the sales return detail screen. They carry the return, the original sales order,
 * goods to copy, the stock-lock check and the print template. Failures can be reported as an error
 * with a code, a plain message, a warning, a toast or an empty-result notice.
 */
package app.jxc.base

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail

/** Sales return detail (SalesReturnOrderDetailActivity): return, void, stock-lock check, goods to copy, print template. */
interface SalesReturnDetailView {
    fun onOrderDetailLoaded(orderDetail: SalesReturnOrderDetail?)
    fun showError(message: String?, code: Int)
    fun showEmptyError()
    fun showErrorMessage(errorMsg: String?)
    /**
     * Takes the lock result and the reminder message together; either may be null.
     */
    fun checkLockSuccess(isable: Boolean?, stockLockRemindMessage: String?)
    fun showMessage(message: String?)
    fun onGoodsLoaded(goodsDetailsList: MutableList<CommonGoodsDetail?>?)
    fun showWarning(warnMsg: String?)
    fun onSalesOrderLoaded(salesOrderDetail: SalesOrderDetail?)
    fun showErrorToast(errorMsg: String?, code: Int)
    fun onPrintModelLoaded(printModelBean: PrintModelBean?, addCount: Int)
    fun showEmptyToast(emptyMsg: String?)
}
