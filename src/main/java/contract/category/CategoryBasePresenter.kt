/*
 * Declares an empty abstract BasePresenter subtype that CategoryPresenter extends.
 */
package contract.category

import base.BasePresenter

abstract class CategoryBasePresenter : BasePresenter()
