package app.goods.mvp

import base.BasePresenter

/**
 * 基础打印 Presenter - 抽象基类
 */
abstract class BasePrintPresenter : BasePresenter()
