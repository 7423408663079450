/*
 * Fetches the payment methods for a VipPayView through JxcRepository.getPayInfos and passes the
 * list, or the failure message, to the view. No loading indicator is shown, and the subscription
 * goes to trackDisposable.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.VipPayPresenterBase
import contract.purchase.VipPayView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class VipPayPresenter(val view: VipPayView) : VipPayPresenterBase() {
    /**
     * 加载支付信息
     */
    fun loadVipPayInfo(map: MutableMap<String, Any?>) {
        JxcRepository.instance.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showPayError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<MutableList<NewPayInfo>>?) {
                    view.showPayInfos(response?.result)
                }
            })

    }

}
