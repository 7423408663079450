package app.goods.mvp

import base.BasePresenter

/**
 * 基础历史 Presenter - 抽象基类
 */
abstract class BaseHistoryPresenter : BasePresenter()
