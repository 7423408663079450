/*
 * Sends four server requests and passes their outcomes to a MainView. Each method takes a
 * JxcRepository.api call, applies RxSchedulers.applySchedulers() and subscribes an ApiObserver
 * built with the presenter's context. Every subscription is handed to addDisposable as soon as it
 * starts. On success the response's result is forwarded, and it is null when the response is null.
 * On failure only the error text is forwarded and the numeric code is dropped.
 */
package com.melbebex.android.jxc.main

import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.home.ExpireTimeBean
import com.melbebex.jxc.library.base.BaseResponse

import api.JxcRepository

import io.reactivex.disposables.Disposable

import network.ApiObserver
import network.RxSchedulers

class MainPresenter(val view: MainView) : BaseMainPresenter() {

    /**
     * isCheck plays no part in the request; it is passed back unchanged with the result for the
     * view to use.
     */
    fun requestUpdateInfo(map: Map<String, Any>, isCheck: Boolean) {
        JxcRepository.api
            .checkUpdate(map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ApiObserver<BaseResponse<UpdateInfo>>(this.context) {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<UpdateInfo>?) {
                    view.onUpdateInfoLoaded(t?.result, isCheck)
                }

                override fun onFailure(error: String, code: Int) {
                    view.onUpdateInfoError(error)
                }
            })
    }

    /**
     * Both callbacks are empty, so neither success nor failure of this call ever reaches the view.
     */
    fun requestHeartbeat() {
        JxcRepository.api
            .updateLastLoginTime()
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ApiObserver<BaseResponse<*>>(this.context) {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<*>?) {
                }

                override fun onFailure(error: String, code: Int) {
                }
            })
    }

    /**
     * Unlike the other request maps, this one allows null values.
     */
    fun requestExpireTime(map: Map<String, Any?>) {
        JxcRepository.api
            .getExpireTime(map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ApiObserver<BaseResponse<ExpireTimeBean>>(this.context) {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ExpireTimeBean>?) {
                    view.onExpireTimeLoaded(t?.result)
                }

                override fun onFailure(error: String, code: Int) {
                    view.onExpireTimeError(error)
                }
            })
    }

    /**
     * A null Boolean, from a null response, goes to onVerifyResult as null rather than being
     * turned into false.
     */
    fun requestVerify(map: Map<String, Any>) {
        JxcRepository.api
            .unlockStock(map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(this.context) {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<Boolean>?) {
                    view.onVerifyResult(t?.result)
                }

                override fun onFailure(error: String, code: Int) {
                    view.onVerifyError(error)
                }
            })
    }
}
