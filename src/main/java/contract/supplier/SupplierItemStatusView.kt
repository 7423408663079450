/*
 * Callbacks for a status screen in which loading an item and updating its status each get separate
 * success and error methods, so the two outcomes never share a callback.
 */
package contract.supplier

import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo

interface SupplierItemStatusView {

    fun onItemLoaded(item: SupplierItemInfo?)

    fun onItemLoadError(message: String?, code: Int)

    fun onStatusUpdated(code: Int?)

    fun onStatusUpdateError(message: String?, code: Int)

}
