/*
 * Sends the two QR login requests and reports each outcome to ScanningLoginPcView. Both calls go
 * through RxSchedulers.ioToMain, and each registers its subscription with addDisposable as soon as
 * it starts. loginPc shows a loading indicator on subscribe and dismisses it on both success and
 * error before it calls the view. checkScanCode runs without any indicator.
 */
package com.melbebex.android.jxc.main.pc

import api.JxcRepository
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class ScanningLoginPresenter(private val view: ScanningLoginPcView) : PcPresenterBase() {
    /**
     * 新增登录信息
     */
    fun loginPc(params: Map<String, Any?>) {
        JxcRepository.api.approveQrCodeLogin(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any?>>(context) {

                // The response body is ignored, so any successful response counts as a completed
                // login.
                override fun onSuccess(response: BaseResponse<Any?>?) {
                    dismissLoading()
                    view.onLoginSuccess()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onError(msg: String?, errorKey: Int) {
                    // Dismissing here as well as in onSuccess keeps the indicator from staying up
                    // after a failed approval.
                    dismissLoading()
                    view.showFailureMessage(msg)
                }
            })
    }

    /**
     * 检测二维码状态
     */
    fun checkScanCode(params: MutableMap<String, Any?>) {
        JxcRepository.api.scanQrCodeLogin(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any?>>(context) {

                // Any success reveals the status panel and the response content is not inspected.
                override fun onSuccess(response: BaseResponse<Any?>?) {
                    view.showScanStatus()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(msg: String?, errorKey: Int) {
                    view.showErrorMessage(msg)
                }
            })
    }
}
