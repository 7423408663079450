/*
 * Callbacks of the sales order detail screen, one success and one failure method for each of its
 * five requests. Results and messages may be null.
 */
package app.jxc.base

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail

/** Sales order detail (SalesOrderDetailActivity): order, void, stock-lock check, goods to copy, print template. */
interface SalesOrderDetailView {
    fun onGetOrderDetailSuccess(detail: SalesOrderDetail?)
    fun onGetOrderDetailFailed(msg: String?, code: Int)
    fun onDiscardSuccess()
    fun onDiscardFailed(msg: String?)
    /**
     * Takes the lock result and the message to show together; either may be null.
     */
    fun checkLockSuccess(success: Boolean?, msg: String?)
    fun onCheckLockFailed(msg: String?)
    fun onGetGoodsDetailsSuccess(list: MutableList<CommonGoodsDetail?>?)
    fun onGetGoodsDetailsFailed(msg: String?)
    fun onGetPrintModelSuccess(bean: PrintModelBean?, type: Int)
    fun onGetPrintModelFailed(msg: String?)
}
