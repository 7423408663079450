/*
 * Loads goods categories for a CategoryView in two ways. Each builds an Rx chain from
 * JxcRepository.api, applies RxSchedulers.io_main() and subscribes with an ApiObserver built from
 * the presenter's context. Every subscription is handed to addDisposable as soon as it starts. On
 * success, the response's result goes straight to the view; it is null when the response itself is
 * null. On failure, the observer's message and code are passed on unchanged.
 */
package presenter.category

import api.JxcRepository
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxc.library.base.BaseResponse
import contract.category.CategoryBasePresenter
import contract.category.CategoryView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class CategoryPresenter(val view: CategoryView) : CategoryBasePresenter() {
    /**
     * 获取分类树
     */
    fun fetchCategoryTree(map: Map<String, Any?>) {
        // Shows loading when the call subscribes and calls dismissLoading after the view callback,
        // on both success and error. The caller's map is cast to MutableMap<String, Any> here.
        JxcRepository.api
                .getGoodsCategories(map as MutableMap<String, Any>)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ApiObserver<BaseResponse<List<CategoryBean>>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                        showLoading()
                    }

                    override fun onNext(t: BaseResponse<List<CategoryBean>>?) {
                        view.showCategoryTree(t?.result)
                        dismissLoading()
                    }

                    override fun onError(msg: String?, code: Int) {
                        view.showCategoryTreeError(msg, code)
                        dismissLoading()
                    }
                })
    }

    /**
     * 获取分类
     */
    fun fetchCategories(map: Map<String, Any?>) {
        // Unlike fetchCategoryTree, this passes the map without a cast and never shows or
        // dismisses a loading state.
        JxcRepository.api
                .getCategoryList(map)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ApiObserver<BaseResponse<List<CategoryBean>>>(context) {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BaseResponse<List<CategoryBean>>?) {
                        view.showCategories(t?.result)
                    }

                    override fun onError(msg: String?, code: Int) {
                        view.showCategoryError(msg, code)
                    }
                })
    }
}
