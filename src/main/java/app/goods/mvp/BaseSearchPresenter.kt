package app.goods.mvp

import base.BasePresenter

/**
 * 基础搜索 Presenter - 抽象基类
 */
abstract class BaseSearchPresenter : BasePresenter()
