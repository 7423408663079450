/*
 * Serves NewGoodsView with two requests: loadNewGoods fetches new-goods records for one ids
 * string, and loadPrintConfig fetches the print model through getPrintModel. Each shows progress
 * on subscribe and hides it before the view callback on either outcome, and each registers its
 * Disposable with addDisposable. The two run independently, and nothing here orders them.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BasePrintModelPresenter
import app.goods.mvp.NewGoodsView
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class NewGoodsPresenter(private val view: NewGoodsView) : BasePrintModelPresenter() {
    fun getView(): NewGoodsView {
        return view
    }

    /**
     * The ids arrive as one string and go to getNewGoodsByIds unchanged. On failure both the
     * message and the code reach showNewGoodsError.
     */
    fun loadNewGoods(ids: String) {
        JxcRepository.api().getNewGoodsByIds(ids)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<List<NewGoodsInfo>>>() {
                override fun onError(errorMsg: String, code: Int) {
                    hideProgress()
                    view.showNewGoodsError(errorMsg, code)
                }

                override fun onNext(t: BaseResponse<List<NewGoodsInfo>>) {
                    hideProgress()
                    view.showNewGoods(t?.result)
                }


                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }


    /**
     * Only the message reaches showPrintModelError, and the code is dropped.
     */
    fun loadPrintConfig(map: Map<String, Any?>) {
        JxcRepository.api().getPrintModel(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    hideProgress()
                    view.showPrintModelError(errorMsg)
                }

                override fun onNext(t: BaseResponse<PrintModelBean>) {
                    hideProgress()
                    view.showPrintModel(t?.result)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }
}
