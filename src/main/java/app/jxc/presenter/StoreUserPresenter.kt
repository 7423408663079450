/*
 * Requests the store's user list with the given query map, running it on an IO thread and handing
 * the list to the seller-selection view on the main thread. The subscription is registered with
 * the presenter base when it starts, and loading is hidden whether the request succeeds or fails.
 */
package app.jxc.presenter

import api.JxcRepository
import contract.BaseStoreUserPresenter
import contract.SelectSellersView
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class StoreUserPresenter(val view: SelectSellersView) : BaseStoreUserPresenter() {

    /**
     * 用户列表请求
     */
    fun fetchStoreUsers(map: Map<String, Any?>) {
        JxcRepository.api
            .getStoreUsers(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<StoreUserInfo>>>(getContext()) {
                override fun onStart(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<List<StoreUserInfo>>?) {
                    hideLoading()
                    // A missing response or result reaches the view as null, not as an empty list.
                    view.showSellerList(t?.result)
                }

                override fun onFailure(errorMsg: String, errorCode: Int) {
                    hideLoading()
                    // Only the message is passed on; the error code is dropped.
                    view.onError(errorMsg)
                }
            })
    }
}
