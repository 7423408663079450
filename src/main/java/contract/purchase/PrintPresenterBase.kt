package contract.purchase

import base.BasePresenter

/**
 * @des 采购退货订单-presenter
 */
abstract class PrintPresenterBase : BasePresenter()
