package app.goods.mvp

import base.BasePresenter

/**
 * 基础新货 Presenter - 抽象基类
 */
abstract class BaseNewGoodsPresenter : BasePresenter()
