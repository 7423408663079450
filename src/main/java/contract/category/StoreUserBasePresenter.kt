/*
 * Declares an empty abstract BasePresenter subtype that StoreUserPresenter extends.
 */
package contract.category

import base.BasePresenter

abstract class StoreUserBasePresenter : BasePresenter()
