package app.goods.mvp

import base.BasePresenter

/**
 * 基础盘点 Presenter - 抽象基类
 */
abstract class BaseInventoryPresenter : BasePresenter()
