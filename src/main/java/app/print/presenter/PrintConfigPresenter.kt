/*
 * Loads a print model and saves label print settings for the PrintConfigView given at
 * construction. loadPrintModel sends the query map to getPrintModel. saveConfig sends five
 * settings to setLabelPrintConfig. Both calls register their Disposable with the base presenter
 * through addDisposable, show loading while the request runs, and receive their callbacks on
 * RxSchedulers.mainThread().
 */
package app.print.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers
import contract.print.BaseConfigPresenter
import contract.print.PrintConfigView

class PrintConfigPresenter(val view: PrintConfigView) : BaseConfigPresenter() {


    /**
     * The map goes to getPrintModel unchanged. On success the view gets response?.result, which is
     * null when the response itself is null. On failure the numeric code is dropped and only msg
     * reaches showMessage.
     */
    fun loadPrintModel(map: Map<String, Any>) {
        JxcRepository.getApi().getPrintModel(map)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                        showLoading()
                    }

                    override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                        hideLoading()
                        view.onPrintModelLoaded(response?.result)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        hideLoading()
                        view.showMessage(msg)
                    }
                })
    }

    /**
     * The arguments go to setLabelPrintConfig in the order given. The response body is never read,
     * so success only calls onSaveSuccess, and a failure passes just msg to onRequestFailed.
     */
    fun saveConfig(labelTemplateAccountId: String, labelTemplateId: Int, flag: Int, printConfig: Int, config: String) {
        JxcRepository.getApi().setLabelPrintConfig(labelTemplateAccountId, labelTemplateId, flag, printConfig, config)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<out Any>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        showLoading()
                        addDisposable(d)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        view.onRequestFailed(msg)
                        hideLoading()
                    }

                    override fun onSuccess(response: BaseResponse<out Any>?) {
                        view.onSaveSuccess()
                        hideLoading()
                    }
                })
    }
}
