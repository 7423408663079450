/*
 * Drives the property settings screen with one read, loadPropertyDetails, and four edits on value
 * groups and values. Every call first drops map entries whose value is null, then sends the rest
 * and registers its Disposable with addDisposable, and results come back through
 * RxSchedulers.mainThread(). No method here reloads the details after an edit, and none depends on
 * another having run first.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseSearchPresenter
import app.goods.mvp.PropertyEditView
import com.melbebex.android.jxc.bean.home.goods.PropertyDetail
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 *描述:属性设置页面Presenter
 */
class PropertyPresenter(private val view: PropertyEditView) : BaseSearchPresenter() {
    fun getView(): PropertyEditView {
        return view
    }

    //添加分组
    fun addPropertyValueGroup(map: Map<String, Any?>) {
        // The add-group, delete-value, delete-group and rename-group calls show no progress indicator; only
        // loadPropertyDetails does. These four report only through the view callbacks below.
        JxcRepository.api().addPropertyValueGroup(map.filterValues { it != null } as Map<String, Any>).observeOn(RxSchedulers.mainThread()).subscribe(object : ApiObserver<BaseResponse<*>>(context) {
            // Only the message is forwarded, and the code argument goes unused, as in the other
            // three edit callbacks.
            override fun onError(errorMsg: String, code: Int) {
                view.showAddValueGroupError(errorMsg)
            }

            override fun onNext(t: BaseResponse<*>) {
                // Success is signalled by showValueGroupAdded alone; the response body is not read.
                view.showValueGroupAdded()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    //删除属性值
    fun deletePropValue(map: Map<String, Any?>) {
        // Deleting a value reports failure through showDeletePropValueError, while adding a group uses showAddValueGroupError and deleting one uses
        // showDeleteValueGroupError, so each action has its own error route.
        JxcRepository.api().deletePropValue(map.filterValues { it != null } as Map<String, Any>).observeOn(RxSchedulers.mainThread()).subscribe(object : ApiObserver<BaseResponse<*>>(context) {
            override fun onError(errorMsg: String, code: Int) {
                view.showDeletePropValueError(errorMsg)
            }

            // As with the group calls, no value from the response is used, and the callback only
            // tells the view that the delete went through.
            override fun onNext(t: BaseResponse<*>) {
                view.showPropValueDeleted()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    //删除分组
    fun deletePropertyValueGroup(map: Map<String, Any?>) {
        // Null filtering works the same way here: {a=7, b=null} is sent as {a=7}. The unchecked
        // cast to Map<String, Any> holds because filterValues has removed every null.
        JxcRepository.api().deletePropertyValueGroup(map.filterValues { it != null } as Map<String, Any>).observeOn(RxSchedulers.mainThread()).subscribe(object : ApiObserver<BaseResponse<*>>(context) {
            override fun onError(errorMsg: String, code: Int) {
                view.showDeleteValueGroupError(errorMsg)
            }

            // Success goes only to showValueGroupDeleted, with neither the response nor any value
            // from the map.
            override fun onNext(t: BaseResponse<*>) {
                view.showValueGroupDeleted()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    //获取属性列表
    fun loadPropertyDetails(map: Map<String, Any?>) {
        // showProgress runs in onSubscribe and hideProgress runs before either view callback, so
        // the indicator closes whether the list arrives or the request fails. On failure the code
        // travels with the message.
        JxcRepository.api().getPropertyDetailList(map.filterValues { it != null } as Map<String, Any>).observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<List<PropertyDetail>>>(context) {
                    override fun onError(errorMsg: String, code: Int) {
                        hideProgress()
                        view.showPropertyDetailsError(errorMsg, code)
                    }

                    override fun onNext(t: BaseResponse<List<PropertyDetail>>) {
                        hideProgress()
                       // The list is handed over unchanged, with no sorting or filtering done
                       // here.
                       view.showPropertyDetails(t?.result)
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                        showProgress()
                    }
                })
    }

    //修改分组名称
    fun updatePropertyValueGroup(map: Map<String, Any?>) {
        // The rename sends the whole map in one updatePropertyValueGroup request, and showValueGroupUpdated runs only when
        // it succeeds.
        JxcRepository.api().updatePropertyValueGroup(map.filterValues { it != null } as Map<String, Any>)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(object : ApiObserver<BaseResponse<*>>(context) {
                    // On failure nothing is changed on this side, and only
                    // showUpdateValueGroupError is called with the message.
                    override fun onError(errorMsg: String, code: Int) {
                        view.showUpdateValueGroupError(errorMsg)
                    }

                    override fun onNext(t: BaseResponse<*>) {
                       view.showValueGroupUpdated()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
    }
}
