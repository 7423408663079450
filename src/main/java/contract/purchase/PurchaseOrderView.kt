/*
 * Receives purchase order data together with an isLoadMore flag, or an error message with a code.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderInfo

interface PurchaseOrderView {

    fun showPurchaseOrders(data: PurchaseOrderInfo?, isLoadMore: Boolean)

    fun showPurchaseOrderError(msg: String?, code: Int)
}
