/*
 * Fetches the industry list for an IndustryListView, filtered by status and serviceStatus both set
 * to 1, and returns the response to the main thread through RxSchedulers.ioToMain. A loading
 * indicator is shown when the subscription starts and dismissed on success or error. The
 * subscription is passed to addDisposable.
 */
package com.melbebex.android.jxc.login.registered

import com.melbebex.android.jxc.bean.industry.IndustryInfo
import com.melbebex.jxc.library.base.BaseResponse
import api.JxcRepository
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * @ClassDesc: 行业信息
 */
class IndustryPresenter(
    val view: IndustryListView
) : IndustryBasePresenter() {

    /**
     * 获取行业信息
     */
    fun loadIndustries() {
        // The filter values are fixed, so callers cannot change which industries are requested.
        val map = mutableMapOf<String, Any>()
        map["status"] = 1
        map["serviceStatus"] = 1
        JxcRepository.instance.getIndustries(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<IndustryInfo>>>(getContext()) {
                // The response may be null, so the view can receive a null list as well as an
                // empty one.
                override fun onSuccess(value: BaseResponse<List<IndustryInfo>>?) {
                    //关闭正在加载页面
                    dismissLoading()
                    //回调行业信息
                    view.onIndustriesLoaded(value?.result)
                }

                // The error code is passed on with the message, unlike the callbacks in the user
                // presenters.
                override fun onError(errMessage: String?, errCode: Int) {
                    //关闭正在加载页面
                    dismissLoading()
                    view.onRequestError(errMessage, errCode)
                }

                // RxJava calls onSubscribe before onSuccess or onError, so showLoading always runs
                // before the matching dismissLoading.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }
            })
    }
}
