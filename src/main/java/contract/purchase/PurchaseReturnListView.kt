/*
 * Receives a page of purchase return orders with an isLoadMore flag, or an error with a code.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderListInfo

interface PurchaseReturnListView {

    fun showPurchaseReturnOrders(data: PurchaseReturnOrderListInfo?, isLoadMore: Boolean)

    fun showListError(msg: String?, code: Int)
}
