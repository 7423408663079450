/*
 * Callbacks of the sales return screen, covering the stock-lock check, pay accounts, goods lookup
 * and submission. Message methods sit alongside them for failures and notices.
 */
package app.jxc.base

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.bean.vip.NewPayInfo

/** Sales return (SalesReturnActivity): stock-lock check, pay accounts, goods lookup, the return itself. */
interface SalesReturnView {
    fun checkLockSuccess(result: Boolean?, reason: String?)
    fun showWarning(message: String?)
    fun onPayInfoLoaded(payInfo: MutableList<NewPayInfo>?)
    fun showHint(hint: String?)
    fun getSalesReturnGoodsDetailSuccess(data: CommonGoodsDetail?)
    fun showMessage(message: String?)
    fun onSubmitSuccess(result: SalesReturnResult?)
    fun showErrorMessage(message: String?)
}
