/*
 * Declares a second empty abstract BasePresenter subtype with no added members.
 */
package contract.purchase

import base.BasePresenter

abstract class GoodsListPresenterBase2 : BasePresenter()
