/*
 * Declares the callbacks of a goods detail screen: the goods detail, a list of payment options,
 * and a purchase result or a plain outcome. It also has separate error callbacks, each taking only
 * a message, for requests, barcodes, saving and orders; every argument may be null.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.vip.NewPayInfo

interface GoodsDetailView {

    fun showRequestError(msg:String?)

    fun showGoodsDetail(goodsDetail: CommonGoodsDetail?)

    fun showPayInfoList(payInfoList: MutableList<NewPayInfo>?)

    fun showBarcodeError(msg: String?)

    /**
     * isSuccess and msg are nullable, so implementations must handle a missing outcome.
     */
    fun showResult(isSuccess:Boolean?,msg: String?)

    fun showSaveError(msg: String?)

    fun showOrderError(msg: String?)

    fun showPurchaseResult(purchaseResult: PurchaseResult?)
}
