/*
 * Declares an empty abstract BasePresenter subtype with no members of its own.
 */
package contract.purchase

import base.BasePresenter

abstract class VipPayPresenterBase : BasePresenter()
