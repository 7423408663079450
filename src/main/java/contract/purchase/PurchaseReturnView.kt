package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo

/**采购退货订单*/
interface PurchaseReturnView {

    /**
     * One view serves both return-order data and pay info.
     */
    fun showPurchaseReturn(data: PurchaseReturnInfo?)

    fun showGoodsDetail(goodsDetail: CommonGoodsDetail?)

    fun showLoadError(msg: String?)

    /**
     * isCancel is nullable, so implementations must handle it being absent.
     */
    fun showResult(isCancel: Boolean?, msg: String?)
    fun showWarning(msg: String?)
    fun showMessage(msg: String?)
    fun showPayError(msg: String?)
    /**
     * The list is null when the answer holds none; failures go to showPayError instead.
     */
    fun showPayInfos(payInfoList: List<NewPayInfo>?)

}
