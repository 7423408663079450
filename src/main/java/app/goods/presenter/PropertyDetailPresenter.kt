/*
 * Manages property values for PropertyListView through three requests: add, list and update. Every
 * method first drops null-valued entries from the caller's map. It then sends the call on
 * RxSchedulers.io(), delivers on RxSchedulers.mainThread() and registers the Disposable with
 * addDisposable. The add and update calls show a loading indicator that both callbacks dismiss;
 * the list load shows none. Error codes are dropped in all three, so the view gets only msg.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BasePropertyPresenter
import app.goods.mvp.PropertyListView
import com.melbebex.android.jxc.bean.home.goods.PropertyDetail
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable

class PropertyDetailPresenter(val view: PropertyListView) : BasePropertyPresenter() {
    /**
     * filterValues keeps only non-null entries, so the Map<String, Any> cast matches the contents.
     * For example, {"id" to 7, "name" to null} becomes {"id" to 7}, and a null-valued key is
     * omitted rather than sent.
     */
    fun addPropValue(map: Map<String, Any?>) {
        // Adds a property value; the body is not read, and success only calls showPropValueAdded.
        JxcRepository.getApi().addPropValue(map.filterValues { it != null } as Map<String, Any>)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    view.showPropValueAdded()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showAddPropValueError(msg)
                }
            })
    }

    fun loadPropertyDetail(map: Map<String, Any?>) {
        // Applies the same null filtering as addPropValue. No loading indicator is shown, so
        // neither callback dismisses one, and the list, or null, goes straight to
        // showPropertyList.
        JxcRepository.getApi().getPropertyDetailList(map.filterValues { it != null } as Map<String, Any>)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<PropertyDetail>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<MutableList<PropertyDetail>>?) {
                    view.showPropertyList(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showPropertyListError(msg)
                }

            })
    }

    /**
     * Renames a property value; on success the view gets showPropValueUpdated and the body is ignored.
     */
    fun updatePropValue(map: Map<String, Any?>) {
        // Applies the same null filtering before the call, so a key whose value is null is left
        // out of the update request entirely.
        JxcRepository.getApi().updatePropValue(map.filterValues { it != null } as Map<String, Any>)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    view.showPropValueUpdated()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showUpdatePropValueError(msg)
                }

            })
    }


}
