package contract

import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail

/** Print of a finished sales return (SalesReturnSuccessActivity): the return and the print template. */
interface PrintView {
    fun renderPrintLayout(salesRetureOrderDetail: SalesReturnOrderDetail?)
    fun showPrintDataError(result: String?, code: Int)
    fun showPrintModel(printModel: PrintModelBean?, nullData: Int)
    fun showMessage(result: String?)
}
