/*
 * Shared abstract BasePresenter parent for presenters in the pc package.
 */
package com.melbebex.android.jxc.main.pc

import base.BasePresenter

abstract class PcPresenterBase : BasePresenter()
