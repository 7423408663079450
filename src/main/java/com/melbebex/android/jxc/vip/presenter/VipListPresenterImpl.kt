package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.VipListPageInfo
import com.melbebex.android.jxc.vip.contract.VipListPresenter
import com.melbebex.android.jxc.vip.contract.VipListView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** The member list (VipManageListActivity), page by page with the screen's filters. */
class VipListPresenterImpl(val view: VipListView) : VipListPresenter() {

    override fun loadVipPage(map: Map<String, Any?>) {
        JxcRepository.api.getVipList(map.nonNull())
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipListPageInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipListPageInfo>?) {
                        view.onVipListLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.onVipListError(errorMsg, errorCode)
                    }
                })
    }

    /** The screens build maps that may hold nulls; a query sends only the keys that have values. */
    private fun Map<String, Any?>.nonNull(): MutableMap<String, Any> {
        val out = LinkedHashMap<String, Any>()
        for ((k, v) in this) if (v != null) out[k] = v
        return out
    }
}
