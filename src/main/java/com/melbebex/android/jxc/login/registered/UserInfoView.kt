package com.melbebex.android.jxc.login.registered

import com.melbebex.android.jxc.bean.UserInfo

/**
 * 注册登录校验接口
 */
interface UserInfoView {
    /**
     * 获取用户信息成功
     */
    fun onUserInfoLoaded(userInfo: UserInfo?)
    /**
     * 获取用户信息异常
     */
    fun onUserInfoError(errMessage: String?)
    /**
     * 校验成功
     */
    fun onCheckSuccess()
    /**
     * 校验失败
     */
    fun onCheckError(errMessage: String?)
}
