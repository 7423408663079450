package presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.GoodsListPresenterBase2
import contract.purchase.GoodsListView2
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * Goods for a purchase return (SelectPurchaseReturnGoodsActivity): one goods by code, and the goods
 * list page by page. Null values in the maps are left out of the request.
 */
class PurchaseReturnGoodsPresenter(val view: GoodsListView2) : GoodsListPresenterBase2() {

    /** The goods whose barcode, article number or print code is goodsCode; its SKU dialog opens next. */
    fun loadGoodsByCode(map: Map<String, Any?>) {
        JxcRepository.instance.getCommonGoodsInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showLoadError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<CommonGoodsDetail>?) {
                    hideLoadingProgress()
                    view.onModifyPriceSet(response?.result)
                }
            })
    }

    /** One page of goods (pageNum, pageSize, filters). */
    fun loadGoodsList(map: Map<String, Any?>) {
        JxcRepository.instance.getGoodsListByParams(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsListResult>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showGoodsPageError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<CommonGoodsListResult>?) {
                    view.showGoodsListPage(response?.result)
                }
            })
    }
}
