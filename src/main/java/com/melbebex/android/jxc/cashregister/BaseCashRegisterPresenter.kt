/*
 * Abstract base that ties cash register presenters to the shared BasePresenter.
 */
package com.melbebex.android.jxc.cashregister

import base.BasePresenter

abstract class BaseCashRegisterPresenter : BasePresenter()
