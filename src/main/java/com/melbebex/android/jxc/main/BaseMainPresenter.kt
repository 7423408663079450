/*
 * Adds nothing to BasePresenter; MainPresenter extends it.
 */
package com.melbebex.android.jxc.main

import base.BasePresenter

abstract class BaseMainPresenter : BasePresenter() {
}
