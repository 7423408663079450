package com.melbebex.android.jxc.vip.contract

import base.BasePresenter

/** View of: One balance change (VipFundsDetailActivity): the screen shows what it was given and loads nothing. */
interface VipFundsDetailView

/** Presenter of: One balance change (VipFundsDetailActivity): the screen shows what it was given and loads nothing. The screen creates VipFundsDetailPresenterImpl. */
abstract class VipFundsDetailPresenter : BasePresenter()
