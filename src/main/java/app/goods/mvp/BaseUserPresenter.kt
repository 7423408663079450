package app.goods.mvp

import base.BasePresenter

/**
 * 基础用户 Presenter - 抽象基类
 */
abstract class BaseUserPresenter : BasePresenter()
