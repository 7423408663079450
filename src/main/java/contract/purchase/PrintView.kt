/*
 * Declares callbacks for printing a purchase return: the return detail, a print model with a copy
 * count, an error with only a message, and a print error with a code.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail

/**
 * @des 采购退货订单
 */
interface PrintView {


    /**显示退货单*/
    fun showPurchaseReturnDetail(data: PurchaseReturnOrderDetail?)

    fun showPrintModel(model: PrintModelBean?, copies: Int)

    fun showError(msg: String?)

    fun showPrintError(msg: String?, code: Int)
}
