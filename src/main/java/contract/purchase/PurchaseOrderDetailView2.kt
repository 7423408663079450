package contract.purchase

import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo

/**
 * A reduced PurchaseOrderDetailView that offers only the order detail and status errors.
 */
interface PurchaseOrderDetailView2{

    fun showPurchaseOrderDetail(data: PurchaseOrderDetailInfo?)

    /**
     *
     *  @param msg 错误信息
     *  @param code 错误码
     */
    fun showStatusError(msg:String,code:Int)

}
