package contract.purchase

import base.BasePresenter

/**
 * @des 采购退货单详情
 */
abstract class PurchaseReturnDetailPresenterBase : BasePresenter()
