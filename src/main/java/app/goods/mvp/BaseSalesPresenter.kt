package app.goods.mvp

import base.BasePresenter

/**
 * 基础销售 Presenter - 抽象基类
 */
abstract class BaseSalesPresenter : BasePresenter()
