package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.vip.NewPayInfo

interface GoodsDetailView {

    fun showNoData(msg:String)

    fun showGoodsDetail(goodsDetail: CommonGoodsDetail)

    fun showPayInfoList(payInfoList: List<NewPayInfo>)

    fun showLoadPayListError(msg: String)

    /**
     * isSuccess is nullable, so implementations must handle a missing outcome, while msg is always
     * non-null.
     */
    fun showResult(isSuccess:Boolean?,msg: String)

    fun showSaveError(msg: String)

    fun showOrderError(msg: String)

    fun showPurchaseResult(purchaseResult: PurchaseResult)
}
