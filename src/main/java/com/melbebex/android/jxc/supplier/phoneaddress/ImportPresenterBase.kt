/*
 * An abstract BasePresenter with no members of its own, which ImportPresenter extends.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import base.BasePresenter

abstract class ImportPresenterBase : BasePresenter()
