package app.goods.mvp

import base.BasePresenter

/**
 * 基础打印模板 Presenter - 抽象基类
 */
abstract class BasePrintModelPresenter : BasePresenter()
