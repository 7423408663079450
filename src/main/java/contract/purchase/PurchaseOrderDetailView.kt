/*
 * Declares the callbacks of a purchase order detail screen: the order, its goods list, a print
 * model paired with an order id, and a nullable outcome flag with a message. Errors arrive either
 * as a message alone or with a status code, and showEmpty takes no data at all.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo

interface PurchaseOrderDetailView{

    fun showWarning(msg: String?)

    fun showPrintModel(model: PrintModelBean?, orderId: Int)

    fun showPurchaseOrderDetail(data: PurchaseOrderDetailInfo?)

    fun showGoodsList(list: MutableList<CommonGoodsDetail>?)

    fun showError(msg: String?)

    fun showLoadError(msg: String?)

    /**
     *
     *  @param msg 错误信息
     *  @param code 错误码
     */
    fun showStatusError(msg:String?,code:Int)

    fun showResult(isCancel:Boolean?,msg: String?)

    fun showMessage(msg: String?)

    fun showEmpty()
}
