/*
 * Callbacks that receive the possibly null updated item, or an error message with its code.
 */
package contract.supplier

import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo

interface SupplierItemUpdateView {

    fun onUpdated(item: SupplierItemInfo?)

    fun onUpdateError(message: String?, code: Int)

}
