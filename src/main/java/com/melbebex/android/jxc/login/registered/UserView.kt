package com.melbebex.android.jxc.login.registered

import com.melbebex.android.jxc.bean.User

/**
 * 注册登录校验接口
 */
interface UserView {
    /**
     * 登录成功
     */
    fun onLoginSuccess(user: User?)
    /**
     * 注册成功
     */
    fun onRegisterSuccess(user: User?)
    /**
     * 登录异常
     */
    fun onLoginError(errMessage: String?)
    /**
     * 校验成功
     */
    fun onCheckSuccess()
    /**
     * 校验失败
     */
    fun onCheckError(errMessage: String?)
    /**
     * 注册失败
     */
    fun onRegisterError(errMessage: String?)
}
