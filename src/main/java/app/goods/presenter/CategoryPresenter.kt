/*
 * Loads goods categories through getGoodsCategories for CategorySelectView and shows them with
 * showCategorySelection, or reports the message and code through showCategoryListError.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseInventoryPresenter
import app.goods.mvp.CategorySelectView
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class CategoryPresenter(private val view: CategorySelectView) : BaseInventoryPresenter() {
    fun getView(): CategorySelectView {
        return view
    }

    /**
     * Here the view callback runs before hideProgress on both paths, the reverse of the other
     * category presenters, so the view is updated before the indicator is closed. The map is
     * passed through unfiltered.
     */
    fun loadCategories(map: Map<String, Any?>) {
        JxcRepository.api().getGoodsCategories(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<List<CategoryBean>>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    view.showCategoryListError(errorMsg, code)
                    hideProgress()
                }

                override fun onNext(t: BaseResponse<List<CategoryBean>>) {
                    view.showCategorySelection(t?.result)
                    hideProgress()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }

}
