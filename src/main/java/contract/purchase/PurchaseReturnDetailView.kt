/*
 * Declares the callbacks of a purchase return detail screen: the return detail and an order
 * detail, a goods list, a print model with a copy count, a nullable outcome with a message, and
 * showDone, which takes no arguments. Warnings and messages take plain text. Errors come either
 * with only a message or with a code, through showPrintError and showStatusError.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail

/**
 * @des 采购退货单详情
 */
interface PurchaseReturnDetailView{


    /**显示退货单*/
    fun showPurchaseReturnDetail(data: PurchaseReturnOrderDetail?)

    fun showWarning(message: String?)

    fun showPrintModel(model: PrintModelBean?, copies: Int)

    fun showPurchaseOrderDetail(data: PurchaseOrderDetailInfo?)

    fun showGoodsList(list: MutableList<CommonGoodsDetail>?)

    fun showError(msg: String?)

    fun showLoadError(msg: String?)

    fun showResult(isCancel: Boolean?, msg: String?)

    fun showMessage(msg: String?)

    fun showPrintError(msg: String?, code: Int)

    /**完成成功*/
    fun showDone()

    fun showStatusError(msg: String?, code: Int)
}
