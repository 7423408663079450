/*
 * Asks the server whether an update exists and passes the answer to CurrentVersionView. The call
 * runs through ioToMain and registers its subscription with addDisposable. On success the result,
 * which may be null, goes to showUpdateInfo, and on failure the message goes to showErrorMessage.
 * No loading indicator is shown.
 */
package com.melbebex.android.jxc.mine

import api.JxcRepository
import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class CurrentVersionPresenter(private val view: CurrentVersionView) : MinePresenterBase() {
    fun checkUpdate(params: MutableMap<String, Any?>) {
        JxcRepository.api.checkUpdate(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<UpdateInfo?>>(context) {

                override fun onSuccess(response: BaseResponse<UpdateInfo?>?) {
                    // Gives null when the response itself is null, and showUpdateInfo does nothing
                    // with a null.
                    view.showUpdateInfo(response?.result)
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
