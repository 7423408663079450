package com.melbebex.android.jxc.login.registered

import base.BasePresenter

/**
 * @ClassDesc: 行业
 */
abstract class IndustryBasePresenter : BasePresenter()
