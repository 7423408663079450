/*
 * Callbacks that receive a possibly null page of suppliers, or an error message with its code.
 */
package contract.supplier

import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.Supplier

interface SupplierListView {

    fun onListLoaded(page: PageHelper<Supplier>?)

    fun onListError(message: String?, code: Int)

}
