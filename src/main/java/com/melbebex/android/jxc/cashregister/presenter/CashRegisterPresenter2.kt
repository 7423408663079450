/*
 * Makes the sale-done screen's three independent requests through JxcRepository. Each answer is
 * switched to the main thread and handed to SaleOrderView. Each subscription is registered with
 * addDisposable, and none of these calls shows a loading dialog. They can be called in any order.
 * The result passed on is null when the response or its result is missing.
 */
package com.melbebex.android.jxc.cashregister.presenter

import api.JxcRepository
import base.BasePresenter
import com.melbebex.android.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.cashregister.contract.SaleOrderView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** The sale-done screen's requests: the sale's detail, the store's settings and the receipt template. */
class CashRegisterPresenter2(val view: SaleOrderView) : BasePresenter() {

    /**
     * id is the sale's id. A failure goes to onFail with the message only, and the error code is
     * dropped.
     */
    fun fetchSaleOrderDetail(id: String) {
        JxcRepository.getInstance()
            .getNewSalesOrderDetail(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<NewSalesOrderDetail>>(context) {
                override fun onSubscribe(d: Disposable) {
                    // Registers the subscription with the presenter's disposables as soon as it
                    // starts.
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<NewSalesOrderDetail>?) {
                    view.onOrderLoaded(t?.result)
                }

                // The same onFail serves both this request and the order request, so the view
                // cannot tell from the call which one failed.
                override fun onError(msg: String?, code: Int) {
                    view.onFail(msg)
                }
            })
    }

    /** params: storeId. */
    fun fetchConfigInfo(params: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getConfigInfo(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<ConfigInfo>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ConfigInfo>?) {
                    view.onConfigLoaded(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.onFail(msg)
                }
            })
    }

    /** params: isDefault, printType (2 = sales order receipt). */
    fun fetchPrintTemplate(params: Map<String, Any?>) {
        // printType is read before the request and handed back with the result. A "2" or 2 gives
        // 2, while a missing or non-numeric value gives 0. This lets the view tell which template
        // type the answer belongs to.
        val type = params["printType"]?.toString()?.toIntOrNull() ?: 0
        JxcRepository.getInstance()
            .getPrintModel(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<PrintModelBean>?) {
                    view.onPrintTemplateLoaded(t?.result, type)
                }

                override fun onError(msg: String?, code: Int) {
                    // Unlike the other two requests, a template failure keeps its code and has a
                    // callback of its own.
                    view.onPrintTemplateError(msg, code)
                }
            })
    }
}
