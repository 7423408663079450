package app.goods.mvp

import base.BasePresenter

/**
 * 基础首页 Presenter - 抽象基类
 */
abstract class BaseHomePresenter : BasePresenter()
