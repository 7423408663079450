/*
 * Runs two requests for a UserInfoView and hands each subscription to addDisposable. fetchUserInfo
 * sends the caller's map to registerUser, shows a loading indicator, and passes the UserInfo
 * result back. checkCode sends its map to sendAppCode without a loading indicator and reports only
 * success or failure. Both return to the main thread through RxSchedulers.ioToMain.
 */
package com.melbebex.android.jxc.login.registered

import com.melbebex.android.jxc.bean.UserInfo
import com.melbebex.jxc.library.base.BaseResponse
import api.JxcRepository
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * @ClassDesc: 注册登录校验
 */
class UserInfoPresenter(
    val view: UserInfoView
) : UserInfoBasePresenter() {

    /**
     * 获取账号信息
     * @param map Map<String, Any>
     */
    fun fetchUserInfo(map: Map<String, Any>) {
        // The map is passed through unchanged, so the caller must supply every field the request
        // needs.
        JxcRepository.instance.registerUser(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<UserInfo>>(getContext()) {
                // result is read through a safe call, so a null response reaches the view as a
                // null UserInfo.
                override fun onSuccess(value: BaseResponse<UserInfo>?) {
                    //关闭正在加载页面
                    dismissLoading()
                    //回调账号信息
                    view.onUserInfoLoaded(value?.result)
                }

                override fun onError(errMessage: String?, errCode: Int) {
                    //关闭正在加载页面
                    dismissLoading()
                    // errCode is dropped, so the view only receives the message.
                    view.onUserInfoError(errMessage)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }
            })
    }

    /**
     * 校验验证码
     * @param map Map<String, String>
     */
    fun checkCode(map: Map<String, String>) {
        //提交请求
        JxcRepository.instance.sendAppCode(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(getContext()) {
                // The response body is ignored, and only the fact that the call succeeded is
                // reported.
                override fun onSuccess(value: BaseResponse<Any>?) {
                    view.onCheckSuccess()
                }

                override fun onError(errMessage: String?, errCode: Int) {
                    view.onCheckError(errMessage)
                }

                // This request never calls showLoading, so its callbacks have nothing to dismiss.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }
}
