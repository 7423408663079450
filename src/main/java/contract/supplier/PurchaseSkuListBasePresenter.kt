/*
 * An abstract presenter base for the purchase SKU list that adds nothing to BasePresenter.
 */
package contract.supplier

import base.BasePresenter

abstract class PurchaseSkuListBasePresenter : BasePresenter()
