/*
 * Loads the print templates for a SelectPrintLabelSizeView in one getPrintModel call. Loading is
 * shown and the subscription registered through addDisposable before the request proceeds. Results
 * arrive on RxSchedulers.mainThread().
 */
package app.print.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers
import contract.print.BasePreviewPresenter
import contract.print.SelectPrintLabelSizeView

class PrintPreviewPresenter(val view: SelectPrintLabelSizeView) : BasePreviewPresenter() {

    /**
     * The view is updated before loading is hidden. Success passes response?.result, which may be
     * null. Failure forwards both msg and code to showError.
     */
    fun loadPrintModel(map: Map<String, Any>) {
        JxcRepository.getApi().getPrintModel(map)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        showLoading()
                        addDisposable(d)
                    }

                    override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                        view.showTemplates(response?.result)
                        hideLoading()
                    }

                    override fun onFailure(msg: String?, code: Int) {

                        view.showError(msg, code)
                        hideLoading()
                    }

                })
    }
}
