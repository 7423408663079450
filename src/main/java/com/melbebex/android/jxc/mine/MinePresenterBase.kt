/*
 * Shared abstract BasePresenter parent for presenters in the mine package.
 */
package com.melbebex.android.jxc.mine

import base.BasePresenter

abstract class MinePresenterBase : BasePresenter()
