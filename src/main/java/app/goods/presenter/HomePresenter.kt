/*
 * Feeds the home screen from three independent requests for the banner, the user and today's
 * sales, each with its own success and error callback on HomeView. None of them opens or closes a
 * progress indicator. Each one only registers its Disposable with addDisposable, and none waits
 * for another, so each reports to the view on its own. Results reach the view through the
 * scheduler returned by RxSchedulers.mainThread().
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseSalesPresenter
import app.goods.mvp.HomeView
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.TodaySalesInfo
import com.melbebex.android.jxc.bean.home.banner.BannerInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class HomePresenter(private val view: HomeView) : BaseSalesPresenter() {
    fun getView(): HomeView {
        return view
    }

    /**
     * The whole BannerInfo result goes to showBanners without being inspected here. On failure the
     * code is dropped, and only the message reaches showBannerError.
     */
    fun loadBanner(map: Map<String, Any?>) {
        JxcRepository.api().getBanner(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<BannerInfo>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    view.showBannerError(errorMsg)
                }

                override fun onNext(t: BaseResponse<BannerInfo>) {
                    view.showBanners(t?.result)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

    /**
     * Uses getUserByMap, with the map passed through unfiltered.
     */
    fun loadUser(map: Map<String, Any?>) {
        JxcRepository.api().getUserByMap(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<User>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    // A failed user load goes to showUserError, not to showBannerError as a failed
                    // banner load does.
                    view.showUserError(errorMsg)
                }

                override fun onNext(t: BaseResponse<User>) {
                    view.showUser(t?.result)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

    /**
     * As in the other two loads, only the message is passed to showSalesError, and the code
     * argument is not used.
     */
    fun loadTodaySales(map: Map<String, Any?>) {
        JxcRepository.api().getTodaySales(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<TodaySalesInfo>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    view.showSalesError(errorMsg)
                }

                override fun onNext(t: BaseResponse<TodaySalesInfo>) {
                    view.showSales(t?.result)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

}
