package app.goods.mvp

import base.BasePresenter

/**
 * 基础商品 Presenter - 抽象基类
 */
abstract class BaseGoodsPresenter : BasePresenter()
