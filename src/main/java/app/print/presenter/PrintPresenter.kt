/*
 * Drives a LabelEditView through three server calls. loadPrintModel fetches a template list,
 * submitJson uploads a new template built as a JsonObject, and saveConfig stores label print
 * settings. Each call registers its Disposable via addDisposable, brackets the request with
 * showLoading and hideLoading, and receives its results on RxSchedulers.mainThread().
 */
package app.print.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers
import contract.print.BasePresenter
import contract.print.LabelEditView

class PrintPresenter(val view: LabelEditView) : BasePresenter() {


    /**
     * The same map is both sent as the request query and read again on success for printType. The
     * caller must put an Int under "printType", otherwise the cast on success throws instead of
     * notifying the view.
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
                        val result = response?.result
                        // The cast is made inside the callback, so a missing or non-Int value only
                        // fails once a successful response arrives.
                        val printType = map["printType"]  as Int
                        view.onPrintModelLoaded(result, printType)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        hideLoading()
                        view.showMessage(msg)
                    }
                })
    }

    /**
     * The json is passed to addPrintTemplate as is. The view gets no message or code on failure
     * and no payload on success, only which of the two outcomes happened.
     */
    fun submitJson(json: JsonObject) {
        JxcRepository.getApi().addPrintTemplate(json)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<out Any>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        showLoading()
                        addDisposable(d)
                    }
                    override fun onFailure(msg: String?, code: Int) {
                        view.onSaveTemplateFailed()
                        hideLoading()
                    }

                    override fun onSuccess(response: BaseResponse<out Any>?) {
                        view.onSaveTemplateSuccess()
                        hideLoading()
                    }

                })
    }


    /**
     * Forwards the five settings to setLabelPrintConfig in order. As with submitJson, the
     * callbacks carry no data to the view, and loading is hidden after the view is notified.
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
                        view.onSaveFailed()
                        hideLoading()
                    }

                    override fun onSuccess(response: BaseResponse<out Any>?) {
                        view.onSaveSucceeded()
                        hideLoading()
                    }
                })
    }
}
