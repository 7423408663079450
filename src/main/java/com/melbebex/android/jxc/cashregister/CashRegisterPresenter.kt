/*
 * Sends the cash register screen's server requests and reports each outcome to a CashRegisterView.
 * Every method follows one pattern: fetch through the JxcRepository singleton, apply the ioToMain
 * transformer, and subscribe an ApiObserver built with the inherited context. Each observer hands
 * its subscription to the inherited addDisposable, forwards the response to one success callback
 * on the view, and sends only the failure message to a matching error callback. The methods share
 * no state and can be called in any order or repeatedly, since each call starts its own request.
 */
package com.melbebex.android.jxc.cashregister

import api.JxcRepository
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class CashRegisterPresenter(
    val view: CashRegisterView
) : BaseCashRegisterPresenter() {

    /**
     * Passes both the Boolean result and the response message to checkStockLock; either is null
     * when the response is, so the view has to handle null rather than read it as false.
     */
    fun validateOrder(map: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onNext(t: BaseResponse<Boolean>?) {
                    view.checkStockLock(t?.result, t?.responseMsg)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(msg: String?, errorCode: Int) {
                    view.showValidateError(msg)
                }
            })
    }

    fun loadGoodsDetail(map: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getGoodsDetailInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {

                override fun onNext(t: BaseResponse<CommonGoodsDetail>?) {
                    // Only the result is forwarded; the response message is dropped on success.
                    view.getGoodsDetailSuccess(t?.result)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(msg: String?, errorCode: Int) {
                    view.showGoodsDetailError(msg)
                }
            })
    }

    /**
     * A null response still reaches showSalesOrder as null; only onFailure leads to
     * showSalesOrderError.
     */
    fun loadSalesOrder(map: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getSalesOrderList(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderListInfo>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BaseResponse<SalesOrderListInfo>?) {
                    view.showSalesOrder(t?.result)
                }

                override fun onFailure(msg: String?, errorCode: Int) {
                    view.showSalesOrderError(msg)
                }
            })
    }

    /** Hangs the cart: the server keeps it as a pending order (/v2/order/hang). */
    fun holdOrder(model: CashModel) {
        // The response body is not read; only responseMsg reaches onOrderHeld, and it may be null.
        JxcRepository.getInstance()
            .holdOrder(model)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BaseResponse<Any>?) {
                    view.onOrderHeld(t?.responseMsg)
                }

                override fun onFailure(msg: String?, errorCode: Int) {
                    view.showHoldOrderError(msg)
                }
            })
    }

    fun loadStoreUsers(map: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getStoreUsers(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<StoreUserInfo>>>(context) {
                override fun onFailure(msg: String?, errorCode: Int) {
                    view.showStoreUsersError(msg)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BaseResponse<List<StoreUserInfo>>?) {
                    // A list of non-null StoreUserInfo fits the view's nullable-element parameter
                    // because Kotlin's List is covariant.
                    view.showStoreUsers(t?.result)
                }
            })
    }
}
