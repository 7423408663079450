package app.goods.mvp

import base.BasePresenter

/**
 * 基础详情 Presenter - 抽象基类
 */
abstract class BaseDetailPresenter : BasePresenter()
