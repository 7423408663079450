/*
 * Fetches one print model for a PrintModelView and registers the subscription through
 * addDisposable so the base presenter can hold it. Callbacks run on RxSchedulers.mainThread(). No
 * loading indicator is shown or hidden here.
 */
package app.print.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers
import contract.print.BaseModelPresenter
import contract.print.PrintModelView

class PrintModelPresenter(val view: PrintModelView) : BaseModelPresenter() {


    /**
     * Success passes response?.result, which may be null, to showPrintModel. Failure forwards both
     * msg and the numeric code to showError.
     */
    fun loadPrintModel(map: Map<String, Any>) {
        JxcRepository.getApi().getPrintModel(map)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                        view.showPrintModel(response?.result)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        view.showError(msg, code)
                    }
                })
    }
}
