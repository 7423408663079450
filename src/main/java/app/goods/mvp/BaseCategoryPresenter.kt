package app.goods.mvp

import base.BasePresenter

/**
 * 基础分类 Presenter - 抽象基类
 */
abstract class BaseCategoryPresenter : BasePresenter()
