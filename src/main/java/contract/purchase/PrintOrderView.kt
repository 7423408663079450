/*
 * Declares callbacks for printing a purchase order: the order detail, a print model with a copy
 * count, and two error callbacks, only one of which carries a status code.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo

interface PrintOrderView{

    fun showPurchaseOrderDetail(data: PurchaseOrderDetailInfo?)

    fun showPrintModel(model: PrintModelBean?, copies: Int)

    /**
     *
     *  @param msg 错误信息
     *  @param code 错误码
     */
    fun showStatusError(msg:String?,code:Int)

    fun showError(msg: String?)

}
