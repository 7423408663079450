/*
 * Declares an empty abstract BasePresenter subtype that adds no members.
 */
package contract.purchase

import base.BasePresenter

abstract class PrintOrderPresenterBase : BasePresenter()
