/*
 * Callbacks for a detail load; unlike its sibling views, the error callback takes a non-null
 * message.
 */
package contract.supplier

import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo

interface SupplierItemDetailView {

    fun onDetailLoaded(item: SupplierItemInfo?)

    fun onDetailError(message: String, code: Int)

}
