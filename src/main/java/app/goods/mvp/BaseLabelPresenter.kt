package app.goods.mvp

import base.BasePresenter

/**
 * 基础标签 Presenter - 抽象基类
 */
abstract class BaseLabelPresenter : BasePresenter()
