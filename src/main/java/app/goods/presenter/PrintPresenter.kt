/*
 * Fetches the print model through getPrintModel for PrintModelView, with progress shown on
 * subscribe and hidden before either view callback runs.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseHistoryPresenter
import app.goods.mvp.PrintModelView
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PrintPresenter(private val view: PrintModelView) : BaseHistoryPresenter() {
    fun getView(): PrintModelView {
        return view
    }

    fun loadPrintModel(map: Map<String, Any?>) {
        JxcRepository.api().getPrintModel(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    hideProgress()
                    view.showModelError(errorMsg)
                }

                override fun onNext(t: BaseResponse<PrintModelBean>) {
                    hideProgress()
                    // The request map must hold an Int under printType, because it is read back
                    // and cast here. For example, printType=2 passes 2 to showModelPrint, while a
                    // missing key or a value of another type makes the cast throw inside onNext.
                    view.showModelPrint(t?.result, map["printType"] as Int)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }
}
