package contract.purchase

import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderInfo

interface PurchaseOrderView {

    /**
     * The same callback serves first loads and later pages, which isLoadMore tells apart.
     */
    fun showPurchaseOrders(data: PurchaseOrderInfo, isLoadMore: Boolean)

    fun showDataError(msg: String, code: Int)
}
