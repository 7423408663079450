/*
 * Backs the home search screen with three requests: clearing the search history, loading it, and
 * searching goods. Each registers its Disposable with addDisposable. The history calls can drive a
 * progress indicator, while the search shows none and reports only through showSearchResult or
 * showSearchError. The presenter keeps no state of its own, so results are not cached between
 * calls.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseUserPresenter
import app.goods.mvp.HomeSearchView
import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.bean.home.HomeSearchBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class SearchPresenter(private val view: HomeSearchView) : BaseUserPresenter() {


    /***
     * 清除历史记录
     */
    fun clearHistory(map: Map<String, Any?>) {
        // History is cleared through deleteSearchHistory, and the list in the view is cleared only after
        // the request succeeds, so on failure it stays on screen.
        JxcRepository.api().deleteSearchHistory(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<*>>(context) {
                // These calls are qualified with this@SearchPresenter so they name the presenter's
                // showProgress and hideProgress, not a member of the same name that the anonymous
                // observer could resolve first.
                override fun onError(errorMsg: String, code: Int) {
                    this@SearchPresenter.hideProgress()
                    view.showClearHistoryError(errorMsg)
                }

                override fun onNext(t: BaseResponse<*>) {
                    this@SearchPresenter.hideProgress()
                    view.clearSearchHistory()

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    this@SearchPresenter.showProgress()
                }
            })
    }

    /***
     * 加载历史记录
     */
    fun loadHistory(map: Map<String, Any?>, isProgress: Boolean) {
        // isProgress is captured by all three callbacks. With true, the indicator opens on
        // subscribe and closes on either outcome. With false, neither showProgress nor
        // hideProgress runs, and the view still gets the list or the error with its code.
        JxcRepository.api().getHomeHistory(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<List<HomeHistoryBean>>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    if (isProgress) {
                        this@SearchPresenter.hideProgress()
                    }

                    view.showHistoryError(errorMsg, code)
                }

                override fun onNext(t: BaseResponse<List<HomeHistoryBean>>) {
                    if (isProgress) {
                        this@SearchPresenter.hideProgress()
                    }
                    view.showSearchHistory(t?.result)
                }


                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    if (isProgress) {
                        this@SearchPresenter.showProgress()
                    }
                }
            })
    }

    /***
     * 搜索商品
     */
    fun searchGoods(map: Map<String, Any?>) {
        // The map goes to searchHome unfiltered, and the whole HomeSearchBean result reaches
        // showSearchResult. Failures pass the code as well, unlike clearHistory, which forwards
        // only the message.
        JxcRepository.api().searchHome(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<HomeSearchBean>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    view.showSearchError(errorMsg, code)
                }

                override fun onNext(t: BaseResponse<HomeSearchBean>) {
                    view.showSearchResult(t?.result)
                }


                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }
}
