/*
 * Fetches one list of categories through getCategoryList for CategoryListView and hands it to
 * showCategories, or the message and code to showCategoryListError. The request's Disposable goes
 * to the base class's addDisposable, and the progress indicator opens in onSubscribe and closes
 * before either view callback runs.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseCategoryPresenter
import app.goods.mvp.CategoryListView
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class CategoryListPresenter(private val view: CategoryListView) : BaseCategoryPresenter() {
    fun getView(): CategoryListView {
        return view
    }

    /**
     * The map is passed through as is, null values included, unlike the delete calls in the other
     * presenters, which filter nulls out first.
     */
    fun loadSubCategories(map: Map<String, Any?>) {
        // Shares getCategoryList with GoodsCategoryPresenter2.loadCategories. The error path
        // passes the code on to showCategoryListError, and progress closes on both outcomes.
        JxcRepository.api().getCategoryList(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<List<CategoryBean>>>(context) {
                override fun onError(errorMsg: String, code: Int) {
                    hideProgress()
                    view.showCategoryListError(errorMsg, code)
                }

                override fun onNext(t: BaseResponse<List<CategoryBean>>) {
                    hideProgress()
                    view.showCategories(t?.result)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showProgress()
                }
            })
    }
}
