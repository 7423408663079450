package app.goods.mvp

import base.BasePresenter

/**
 * 基础属性 Presenter - 抽象基类
 */
abstract class BasePropertyPresenter : BasePresenter()
