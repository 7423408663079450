package com.melbebex.android.jxc.vip.presenter

import com.melbebex.android.jxc.vip.contract.VipFundsDetailPresenter
import com.melbebex.android.jxc.vip.contract.VipFundsDetailView

/** One balance change (VipFundsDetailActivity): the screen shows what it was given and loads nothing. */
class VipFundsDetailPresenterImpl(val view: VipFundsDetailView) : VipFundsDetailPresenter()
