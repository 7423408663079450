package app.goods.mvp

import base.BasePresenter

/**
 * 基础库存 Presenter - 抽象基类
 */
abstract class BaseStockPresenter : BasePresenter()
