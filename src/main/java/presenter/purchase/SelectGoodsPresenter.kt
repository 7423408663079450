package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.GoodsListPresenterBase
import contract.purchase.GoodsListView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * Goods for a purchase order (SelectGoodsActivity): one goods by a scanned or typed code, and the
 * goods list page by page. Null values in the maps are left out of the request.
 */
class SelectGoodsPresenter(val view: GoodsListView) : GoodsListPresenterBase() {

    /** The goods whose barcode, article number or print code is goodsCode. */
    fun queryByCode(map: Map<String, Any?>) {
        JxcRepository.instance.getCommonGoodsInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<CommonGoodsDetail>?) {
                    hideLoadingProgress()
                    view.showGoodsDetail(response?.result)
                }
            })
    }

    /** One page of goods (pageNum, pageSize, filters). */
    fun queryPage(map: Map<String, Any?>) {
        JxcRepository.instance.getGoodsListByParams(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsListResult>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showGoodsListError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<CommonGoodsListResult>?) {
                    view.showGoodsListResult(response?.result)
                }
            })
    }
}
