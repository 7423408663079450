/*
 * Loads store users for a StoreUserView through one Rx request. On subscribe, the subscription is
 * handed to addDisposable and loading is shown. dismissLoading then runs before the view receives
 * either the response's result, which is null if the response is null, or the error message and
 * code. The caller's map is cast to MutableMap<String, Any> before it is passed to getStoreUsers.
 */
package presenter.category

import api.JxcRepository
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.category.StoreUserBasePresenter
import contract.category.StoreUserView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class StoreUserPresenter(val view: StoreUserView) : StoreUserBasePresenter() {
    fun fetchStoreUsers(map: Map<String, Any?>) {
        JxcRepository.api
                .getStoreUsers(map as MutableMap<String, Any>)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ApiObserver<BaseResponse<List<StoreUserInfo>>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                        showLoading()
                    }

                    override fun onNext(t: BaseResponse<List<StoreUserInfo>>?) {
                        dismissLoading()
                        view.showStoreUsers(t?.result)
                    }

                    override fun onError(msg: String?, code: Int) {
                        dismissLoading()
                        view.showStoreUserError(msg, code)
                    }
                })
    }
}
