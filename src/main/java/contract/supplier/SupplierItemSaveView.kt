/*
 * Callbacks for a save that report only success without data, or an error message with its code.
 */
package contract.supplier

interface SupplierItemSaveView {

    fun onSaveSuccess()

    fun onSaveError(message: String?, code: Int)

}
