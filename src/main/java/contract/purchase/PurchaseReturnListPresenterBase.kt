/*
 * Declares an empty abstract BasePresenter subtype with no added members.
 */
package contract.purchase

import base.BasePresenter

abstract class PurchaseReturnListPresenterBase : BasePresenter()
