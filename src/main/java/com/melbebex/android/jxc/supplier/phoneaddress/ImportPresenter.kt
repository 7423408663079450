/*
 * Sends a JsonObject of supplier contacts to the repository's importSuppliers on RxSchedulers'
 * threads, then reports the outcome to ImportView. The loading indicator appears when the
 * subscription starts and is dismissed on an error or a result. The subscription is handed to
 * addDisposable.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import com.melbebex.android.jxc.bean.supplier.ImportResult
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import api.JxcRepository
import network.ApiObserver
import network.RxSchedulers

class  ImportPresenter(val view: ImportView) :
    ImportPresenterBase() {
    
    fun importContacts(obj: JsonObject) {
        JxcRepository.getInstance().importSuppliers(obj)
            .compose(RxSchedulers.applySchedulers<BaseResponse<ImportResult>>())
            .subscribe(object : ApiObserver<BaseResponse<ImportResult>>(context) {
                override fun onError(msg: String, code: Int) {
                    dismissLoading()
                    view.onImportFailed(msg, code)
                }
                
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                    // Registering the disposable lets the base presenter's disposable handling
                    // reach this request.
                    addDisposable(d)
                }
                
                override fun onNext(t: BaseResponse<ImportResult>?) {
                    dismissLoading()
                    // A null response or a null result still reaches onImportSuccess, as null.
                    val importResult: ImportResult? = t?.result
                    view.onImportSuccess(importResult)
                }
                
            })
    }
}
