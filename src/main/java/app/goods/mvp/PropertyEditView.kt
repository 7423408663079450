/*
 * Callbacks for editing property details: one delivers the detail list, and adding, updating or
 * deleting value groups and deleting property values each report success or failure.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.PropertyDetail

/**
 * 编辑属性页 View 接口
 */
interface PropertyEditView {
    fun showPropertyDetails(items: List<PropertyDetail>?)
    fun showDeletePropValueError(msg: String?)
    fun showAddValueGroupError(msg: String?)
    fun showValueGroupDeleted()
    fun showPropValueDeleted()
    fun showDeleteValueGroupError(msg: String?)
    fun showUpdateValueGroupError(msg: String?)
    fun showValueGroupUpdated()
    fun showValueGroupAdded()
    fun showPropertyDetailsError(msg: String?, code: Int)
}
