package app.jxc.base

import base.BasePresenter

/** Marker base of the sales part's presenter; the work is in base.BasePresenter. */
abstract class BaseGoodsDetailPresenter : BasePresenter()
