package com.melbebex.android.jxc.login.registered

import base.BasePresenter

/**
 * @ClassDesc: 注册登录校验
 */
abstract class UserInfoBasePresenter : BasePresenter()
