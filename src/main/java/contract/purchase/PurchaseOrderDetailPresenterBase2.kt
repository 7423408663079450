/*
 * Declares another empty abstract BasePresenter subtype with no own members.
 */
package contract.purchase

import base.BasePresenter

abstract class PurchaseOrderDetailPresenterBase2 : BasePresenter()
