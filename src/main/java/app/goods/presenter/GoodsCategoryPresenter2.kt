/*
 * Backs CategoryPickerView with two independent requests: deleteCategory submits a removal through
 * deleteGoodsCategory, and loadCategories fetches choices through getCategoryList. Both register
 * their Disposable with addDisposable, show progress on subscribe and hide it before calling the
 * view, whichever way the request ends. The view gets a separate error callback for each, and only
 * the list error carries the code.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseStockPresenter
import app.goods.mvp.CategoryPickerView
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class GoodsCategoryPresenter2(private val view: CategoryPickerView) : BaseStockPresenter() {
    fun getView(): CategoryPickerView {
        return view
    }

    /**
     * Null values are dropped before sending, so {a=3, b=null} goes out as {a=3}; the cast then
     * only narrows the value type to match the API signature.
     */
    fun deleteCategory(map: Map<String, Any?>) {
        // Submits through deleteGoodsCategory. showCategoryDeleted runs only on success, so on failure the
        // current items stay and only the error is shown.
        JxcRepository.api().deleteGoodsCategory(map.filterValues { it != null } as Map<String, Any>)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<*>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    hideProgress()
                    view.showDeleteCategoryError(errorMsg)
                }

                override fun onNext(t: BaseResponse<*>) {
                    hideProgress()
                    view.showCategoryDeleted()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }

    /**
     * Unlike deleteCategory, this passes the map to getCategoryList unfiltered, null values
     * included.
     */
    fun loadCategories(map: Map<String, Any?>) {
        JxcRepository.api().getCategoryList(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<List<CategoryBean>>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    hideProgress()
                    view.showCategoryListError(errorMsg, code)
                }

                override fun onNext(t: BaseResponse<List<CategoryBean>>) {
                    hideProgress()
                    view.showCategoryChoices(t?.result)

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }
}
