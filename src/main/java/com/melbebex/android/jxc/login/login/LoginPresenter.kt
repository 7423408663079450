/*
 * Sends login-screen requests through JxcRepository.instance and passes each outcome to the
 * LoginView. Each method builds one repository call, composes it with RxSchedulers.transformer()
 * and subscribes an ApiObserver whose onSubscribed hands the Disposable to bindDisposable; the
 * success and error callbacks then call a matching view method. login and fetchUserInfo also call
 * showLoading on subscribe and hideLoading in both success and error, so the indicator is cleared
 * on either outcome, while checkUpdate and resetPassword never touch it.
 */
package com.melbebex.android.jxc.login.login

import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.User
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import api.JxcRepository
import network.ApiObserver
import network.RxSchedulers

class LoginPresenter(val view: LoginView) : LoginBase() {
    /**
     * Errors go to onNotice rather than a toast, and a null response passes null to onUpdateInfo,
     * so the view must accept a missing UpdateInfo.
     */
    fun checkUpdate(param: Map<String, Any?>) {
        val updateInfoRequest = JxcRepository.instance.checkUpdate(param).compose(RxSchedulers.transformer())
        updateInfoRequest.subscribe(object : ApiObserver<BaseResponse<UpdateInfo>>(context) {
            override fun onError(msg: String?, errorCode: Int) {
                view.onNotice(msg)
            }

            override fun onSubscribed(d: Disposable) {
                bindDisposable(d)
            }

            override fun onSuccess(t: BaseResponse<UpdateInfo>?) {
                view.onUpdateInfo(t?.result)
            }

        })
    }

    /**
     * When the response t is null, onLoginSuccess receives null instead of a User.
     */
    fun login(param: Map<String, Any?>) {
        JxcRepository.instance.login(param)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ApiObserver<BaseResponse<User>>(context) {
                    override fun onSubscribed(d: Disposable) {
                        bindDisposable(d)
                        showLoading()
                    }

                    override fun onSuccess(t: BaseResponse<User>?) {
                        hideLoading()
                        view.onLoginSuccess(t?.result)
                    }

                    override fun onError(msg: String?, errorCode: Int) {
                        hideLoading()
                        view.showTipToast(msg)
                    }
                })
    }

    /**
     * Sends the string map through sendLoginCode; success ignores the response body and only
     * signals onSendCodeSuccess, while errors go to showErrorToast.
     */
    fun resetPassword(param: Map<String, String>) {
        JxcRepository.instance.sendLoginCode(param)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ApiObserver<BaseResponse<*>>(context) {
                    override fun onSubscribed(d: Disposable) {
                        bindDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<*>?) {
                        view.onSendCodeSuccess()
                    }

                    override fun onError(msg: String?, errorCode: Int) {
                        view.showErrorToast(msg)
                    }

                })
    }

    /**
     * Same flow as login, but through loginApp, reporting to onLoginResult and showToast instead.
     */
    fun fetchUserInfo(param: Map<String, Any?>) {
        JxcRepository.instance.loginApp(param)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ApiObserver<BaseResponse<User>>(context) {
                    override fun onSuccess(t: BaseResponse<User>?) {
                        hideLoading()
                        view.onLoginResult(t?.result)
                    }

                    override fun onSubscribed(d: Disposable) {
                        bindDisposable(d)
                        showLoading()
                    }

                    override fun onError(msg: String?, errorCode: Int) {
                        hideLoading()
                        view.showToast(msg)
                    }
                })
    }
}
