/*
 * Loads the hung orders, fetches one back with its goods, and deletes one or several, reporting
 * each outcome to the PendingOrderView. Each request composes RxSchedulers.ioToMain() and
 * subscribes an ApiObserver that passes its Disposable to addDisposable. deleteOrders is the only
 * method that combines requests: it runs the deletes one after another and gives the view a single
 * answer once all have ended.
 */
package com.melbebex.android.jxc.cashregister.presenter

import api.JxcRepository
import base.BasePresenter
import com.melbebex.android.jxc.bean.sales.PendingOrderInfo
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.cashregister.contract.PendingOrderView
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxc.library.rx.ServerException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Hung (pending) orders: the list, taking one back into the register, deleting them. */
class PendingOrderPresenter(val view: PendingOrderView) : BasePresenter() {

    /** params: pageNum, pageSize, status (2 = hung). */
    fun loadOrders(params: Map<String, Any?>) {
        // The page comes back as SalesOrderListInfo for showOrderList; failures go to
        // showLoadError with their code.
        JxcRepository.getInstance()
            .getSalesOrderList(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderListInfo>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<SalesOrderListInfo>?) {
                    view.showOrderList(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showLoadError(msg, code)
                }
            })
    }

    /** Takes the hung order back with its goods (/v2/order/saleOrder/cancelled/{id}). */
    fun fetchOrder(id: String) {
        JxcRepository.getInstance()
            .getPendingOrder(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PendingOrderInfo>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    // Only this fetch shows a loading indicator, and both callbacks dismiss it
                    // before telling the view.
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<PendingOrderInfo>?) {
                    dismissLoading()
                    view.onPendingOrderSelected(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showToastMessage(msg)
                }
            })
    }

    /** params: ids, one id or several joined with commas; each is deleted in turn. */
    fun deleteOrders(params: Map<String, Any?>) {
        // Splits on commas, trims, and drops blank pieces, so "12, ,34" gives [12, 34]. A missing
        // ids key returns here. An empty or all-blank string leaves an empty list, which the next
        // line returns on, so no request is made.
        val ids = params["ids"]?.toString()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return
        if (ids.isEmpty()) return
        // A refused delete stays in the list as a success:false answer, so the other ids are still deleted.
        Observable.concat(ids.map { id -> JxcRepository.getInstance().deleteSalesOrder(id)
            .onErrorReturn { BaseResponse(false, responseMsg = (it as? ServerException ?: throw it).errorMessage) } })
            .toList()
            .toObservable()
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<List<BaseResponse<Any>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: List<BaseResponse<Any>>?) {
                    // Only the first refusal's message is shown: with ids 1,2,3 where 2 and 3 are
                    // refused, only 2's message appears. onOrdersChanged still follows.
                    val refused = t?.firstOrNull { it.success == false }
                    if (refused != null) {
                        view.showMessage(refused.responseMsg)
                    }
                    view.onOrdersChanged()
                }

                // Reached when a delete fails with something other than a ServerException.
                // onErrorReturn rethrows it, concat stops, the ids after it are not sent, and
                // onOrdersChanged is not called.
                override fun onError(msg: String?, code: Int) {
                    view.showMessage(msg)
                }
            })
    }
}
