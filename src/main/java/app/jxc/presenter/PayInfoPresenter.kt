package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BasePayInfoPresenter
import app.jxc.base.SalesAllOrderFilterView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

/**
 * Fetches pay infos for the filter view. No progress indicator is shown, and errors carry only the
 * message to showToast.
 */
class PayInfoPresenter(val view: SalesAllOrderFilterView) : BasePayInfoPresenter() {

    fun loadPayInfo(map: Map<String, Any?>) {
        JxcRepository.api.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object :
                ApiObserver<BaseResponse<List<NewPayInfo>>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showToast(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                }

                override fun onNext(response: BaseResponse<List<NewPayInfo>>?) {
                    // A missing response or result reaches the view as null, so showPayTypes must
                    // accept null.
                    view.showPayTypes(response?.result)
                }
            })
    }
}
