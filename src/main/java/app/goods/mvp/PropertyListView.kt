/*
 * Callbacks that deliver a property detail list and report property values added or updated, each
 * with a failure callback taking a message.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.PropertyDetail

/**
 * 属性列表页 View 接口
 */
interface PropertyListView {
    fun showAddPropValueError(message: String?)
    fun showPropertyList(items: List<PropertyDetail>?)
    fun showPropertyListError(message: String?)
    fun showPropValueAdded()
    fun showUpdatePropValueError(message: String?)
    fun showPropValueUpdated()
}
