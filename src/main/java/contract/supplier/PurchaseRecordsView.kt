/*
 * Callbacks that receive either possibly null purchase records or an error message with its code.
 */
package contract.supplier

import com.melbebex.android.jxc.bean.supplier.PurchaseRecords

interface PurchaseRecordsView {

    fun onRecordsLoaded(records: PurchaseRecords?)

    fun onRecordsError(message: String?, code: Int)

}
