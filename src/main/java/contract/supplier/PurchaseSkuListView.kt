/*
 * Callbacks for a paged purchase SKU list: one receives a page that may be null, and the other
 * receives an error message and code.
 */
package contract.supplier

import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.PurchaseSkuItem

interface PurchaseSkuListView {

    fun onPurchaseSkuListLoaded(page: PageHelper<PurchaseSkuItem>?)

    fun onPurchaseSkuListError(message: String?, code: Int)

}
