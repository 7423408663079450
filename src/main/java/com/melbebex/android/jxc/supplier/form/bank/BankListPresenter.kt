/*
 * Requests the bank dictionary entries from JxcRepository on an IO thread and delivers them on the
 * main thread to a BankListView. A loading indicator appears on subscribe and is dismissed on
 * either outcome. The subscription's Disposable is handed to addDisposable.
 */
package com.melbebex.android.jxc.supplier.form.bank

import com.melbebex.android.jxc.bean.supplier.BankInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import api.JxcRepository
import network.ApiObserver
import network.RxSchedulers

/**
 * @description 开户银行列表的Presenter
 */
class BankListPresenter(val view: BankListView) : BankBasePresenter() {
    fun loadBankList() {
        val parameter: MutableMap<String, Any> = mutableMapOf()
        parameter["dictType"] = "payinfo_store_bank_type"
        JxcRepository.instance.getBankList(parameter)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<BankInfo>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showError(msg, code)
                }

                override fun onNext(it: BaseResponse<List<BankInfo>>?) {
                    dismissLoading()
                    // A null response reaches showList as null, and the view treats that the same
                    // as an empty list.
                    view.showList(it?.result)
                }
            })

    }
}
