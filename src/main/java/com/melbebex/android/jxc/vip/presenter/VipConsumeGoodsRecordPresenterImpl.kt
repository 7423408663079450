/*
 * Requests one page of a member's purchased goods, using the paging and filter values the caller
 * puts in the query map, and passes the page or the failure to the view. The subscription is
 * registered through addDisposable when it starts.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.purchase.VipPurchasePage
import com.melbebex.android.jxc.vip.contract.VipConsumeGoodsRecordPresenter
import com.melbebex.android.jxc.vip.contract.VipConsumeGoodsRecordView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** The goods a member bought (VipConsumeGoodsRecordFragment), page by page. */
class VipConsumeGoodsRecordPresenterImpl(val view: VipConsumeGoodsRecordView) : VipConsumeGoodsRecordPresenter() {

    override fun queryPurchaseHis(id: String, query: MutableMap<String, Any>) {
        // The query map is sent unchanged; its values are typed non-null, so no null filtering
        // happens here, unlike the map queries in the funds and property presenters.
        JxcRepository.api.getVipPurchasePage(id, query)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipPurchasePage>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipPurchasePage>?) {
                        view.showPage(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showError(errorMsg, errorCode)
                    }
                })
    }
}
