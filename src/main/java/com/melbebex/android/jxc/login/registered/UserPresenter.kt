/*
 * Runs three requests for a UserView, each returning to the main thread and passing its
 * subscription to addDisposable. login calls validateTenant, register calls registerStore, and
 * checkAccount calls sendLoginCode. Only register shows and dismisses a loading indicator. Each
 * success forwards the User result or just a signal, and each error forwards the message without
 * the code.
 */
package com.melbebex.android.jxc.login.registered

import com.melbebex.android.jxc.bean.User
import com.melbebex.jxc.library.base.BaseResponse
import api.JxcRepository
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * @ClassDesc: 注册登录校验
 */
class UserPresenter(
    val view: UserView
) : UserBasePresenter() {

    /**
     * 获取账号信息
     * @param map Map<String, Any>
     */
    fun login(map: Map<String, Any>) {
        // login shows no loading indicator, so the view must show its own progress if it needs
        // any.
        JxcRepository.instance.validateTenant(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<User>>(getContext()) {
                // A null response or result reaches the view as a null User.
                override fun onSuccess(value: BaseResponse<User>?) {
                    view.onLoginSuccess(value?.result)
                }

                override fun onError(errMessage: String?, errCode: Int) {
                    view.onLoginError(errMessage)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

    /**
     * 注册账号信息
     */
    fun register(map: Map<String, Any>) {
        // The caller's map is sent unchanged to the store registration request.
        JxcRepository.instance.registerStore(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<User>>(getContext()) {
                override fun onSuccess(value: BaseResponse<User>?) {
                    //关闭正在加载页面
                    dismissLoading()
                    //回调注册账号信息
                    view.onRegisterSuccess(value?.result)
                }

                // The indicator is closed before the view is notified, matching the order used on
                // success.
                override fun onError(errMessage: String?, errCode: Int) {
                    dismissLoading()
                    view.onRegisterError(errMessage)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    // Loading is shown here and cleared in both onSuccess and onError, so it never
                    // stays open after the request ends.
                    showLoading()
                }
            })
    }

    /**
     * 验证是否已注册
     * @param map Map<String, String>
     */
    fun checkAccount(map: Map<String, String>) {
        //提交请求
        JxcRepository.instance.sendLoginCode(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(getContext()) {
                // The response body is ignored, and the view only learns that the request
                // succeeded.
                override fun onSuccess(value: BaseResponse<Any>?) {
                    view.onCheckSuccess()
                }

                override fun onError(errMessage: String?, errCode: Int) {
                    view.onCheckError(errMessage)
                }

                // Like login, this request shows no loading indicator.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }
}
